/*
 * Stand-in for the AMap search SDK (its server can't be had): one page of places found.
 */
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiResult {
	private final PoiSearch.Query query;
	private final ArrayList<PoiItem> pois;

	PoiResult(PoiSearch.Query query, ArrayList<PoiItem> pois) {
		this.query = query;
		this.pois = pois;
	}

	public PoiSearch.Query getQuery() {
		return query;
	}

	public ArrayList<PoiItem> getPois() {
		return pois;
	}

	/** No suggestions: the stand-in knows no other cities to suggest. */
	public List<String> getSearchSuggestionCitys() {
		return new ArrayList<String>();
	}
}
