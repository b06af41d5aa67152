/*
 * Stand-in for the AMap search SDK (its server can't be had): a keyword search over the place
 * table, in a city given by code or name (all cities when empty), a page at a time, answered on
 * the main thread with rCode 0.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike AMap's SDK, which sends the search to AMap's server, this filters the local place table
 * and always answers with rCode 0, even when nothing matches; the result is still posted to the
 * main thread.
 */
public class PoiSearch {

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	public static class Query {
		private final String query;
		private final String city;
		private int pageSize = 20;
		private int pageNum = 0;

		public Query(String query, String category, String city) {
			this.query = query == null ? "" : query;
			this.city = city == null ? "" : city;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}

		public String getQueryString() {
			return query;
		}

		public String getCity() {
			return city;
		}

		public int getPageSize() {
			return pageSize;
		}

		public int getPageNum() {
			return pageNum;
		}
	}

	private final Query query;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void searchPOIAsyn() {
		List<PoiItem> found = new ArrayList<PoiItem>();
		for (PoiItem place : Places.all()) {
			boolean inCity = query.getCity().length() == 0 || query.getCity().equals(place.getCityCode())
					|| place.getCityName().startsWith(query.getCity());
			boolean matches = (place.getTitle() + place.getSnippet() + place.getAdName()).contains(query.getQueryString());
			if (inCity && matches) {
				found.add(place);
			}
		}
		int from = Math.min(query.getPageNum() * query.getPageSize(), found.size());
		int to = Math.min(from + query.getPageSize(), found.size());
		final PoiResult result = new PoiResult(query, new ArrayList<PoiItem>(found.subList(from, to)));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onPoiSearched(result, 0);
			}
		});
	}
}
