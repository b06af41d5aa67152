/*
 * Stand-in for the old AMap location SDK (a device service; not served in this form).
 */
package com.amap.api.location;

public class LocationProviderProxy {
	/** Network location. */
	public static final String AMapNetwork = "lbs";
}
