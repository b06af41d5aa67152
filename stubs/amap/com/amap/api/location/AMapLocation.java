/*
 * Stand-in for the old AMap location SDK (a device service; not served in this form): a fix with
 * the city, city code, district and road of the nearest place in the place table.
 */
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;
import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;

public class AMapLocation extends Location {
	private String city = "";
	private String cityCode = "";
	private String district = "";
	private String road = "";

	public AMapLocation(String provider) {
		super(provider);
	}

	public AMapLocation(Location location) {
		super(location);
		PoiItem place = Places.nearest(location.getLatitude(), location.getLongitude());
		if (place != null) {
			city = place.getCityName();
			cityCode = place.getCityCode();
			district = place.getAdName();
			road = place.getSnippet();
		}
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getDistrict() {
		return district;
	}

	public String getRoad() {
		return road;
	}

	public AMapLocException getAMapException() {
		return new AMapLocException(0, "success");
	}
}
