/*
 * Stand-in for the old AMap location SDK (a device service; not served in this form).
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
