/*
 * Stand-in for the AMap search SDK (its server can't be had).
 */
package com.amap.api.services.poisearch;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

public class PoiItemDetail extends PoiItem {

	public PoiItemDetail(String provinceName, String cityName, String cityCode, String adName, String title,
			String snippet, LatLonPoint latLonPoint) {
		super(provinceName, cityName, cityCode, adName, title, snippet, latLonPoint);
	}
}
