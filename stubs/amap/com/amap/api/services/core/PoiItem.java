/*
 * Stand-in for the AMap search SDK (its server can't be had): a place.
 */
package com.amap.api.services.core;

public class PoiItem {
	private final String provinceName;
	private final String cityName;
	private final String cityCode;
	private final String adName;
	private final String title;
	private final String snippet;
	private final LatLonPoint latLonPoint;

	public PoiItem(String provinceName, String cityName, String cityCode, String adName, String title, String snippet,
			LatLonPoint latLonPoint) {
		this.provinceName = provinceName;
		this.cityName = cityName;
		this.cityCode = cityCode;
		this.adName = adName;
		this.title = title;
		this.snippet = snippet;
		this.latLonPoint = latLonPoint;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public String getCityName() {
		return cityName;
	}

	public String getCityCode() {
		return cityCode;
	}

	/** The district. */
	public String getAdName() {
		return adName;
	}

	public String getTitle() {
		return title;
	}

	/** The address. */
	public String getSnippet() {
		return snippet;
	}

	public LatLonPoint getLatLonPoint() {
		return latLonPoint;
	}
}
