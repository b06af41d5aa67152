/*
 * Stand-in for the old AMap location SDK (a device service; not served in this form): hands on to
 * the platform's LocationManager ("lbs" is its network provider, GPS when enabled) and delivers
 * the fixes, as AMapLocation, on the main thread. A known fix is delivered at once.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike AMap's SDK, which locates through its own positioning service, this forwards to the
 * platform LocationManager, mapping "lbs" to the platform network provider and adding GPS while
 * gpsEnable is set. A queued fix is dropped once removeUpdates or destroy has taken its listener
 * out of the map.
 */
public class LocationManagerProxy {
	private final LocationManager locationManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();
	private boolean gpsEnable = true;

	private LocationManagerProxy(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void setGpsEnable(boolean enable) {
		gpsEnable = enable;
	}

	/**
	 * minTime -1 asks for a single fix.
	 */
	public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		final boolean once = minTime < 0;
		LocationListener platformListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				deliver(listener, location, once);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				listener.onStatusChanged(provider, status, extras);
			}

			@Override
			public void onProviderEnabled(String provider) {
				listener.onProviderEnabled(provider);
			}

			@Override
			public void onProviderDisabled(String provider) {
				listener.onProviderDisabled(provider);
			}
		};
		listeners.put(listener, platformListener);
		String platformProvider = LocationProviderProxy.AMapNetwork.equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
		Location known = locationManager.getLastKnownLocation(platformProvider);
		if (known == null && gpsEnable) {
			known = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		if (known != null) {
			deliver(listener, known, once);
			if (once) {
				return;
			}
		}
		locationManager.requestLocationUpdates(platformProvider, Math.max(minTime, 0), minDistance, platformListener, Looper.getMainLooper());
		if (gpsEnable && !LocationManager.GPS_PROVIDER.equals(platformProvider)) {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, Math.max(minTime, 0), minDistance, platformListener, Looper.getMainLooper());
		}
	}

	private void deliver(final AMapLocationListener listener, Location location, final boolean once) {
		final AMapLocation fix = new AMapLocation(location);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listeners.containsKey(listener)) {
					if (once) {
						removeUpdates(listener);
					}
					listener.onLocationChanged(fix);
				}
			}
		});
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener platformListener = listeners.remove(listener);
		if (platformListener != null) {
			locationManager.removeUpdates(platformListener);
		}
	}

	public void destroy() {
		for (LocationListener platformListener : listeners.values()) {
			locationManager.removeUpdates(platformListener);
		}
		listeners.clear();
	}
}
