/*
 * Part of the AMap stand-ins (their servers can't be had): the small place table, places.tsv beside
 * these sources, which the search and the location stand-ins answer from.
 */
package com.amap.api.services.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Places {
	private static List<PoiItem> places;

	public static synchronized List<PoiItem> all() {
		if (places == null) {
			places = new ArrayList<PoiItem>();
			try {
				InputStream in = Places.class.getResourceAsStream("/places.tsv");
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					String[] f = line.split("\t");
					if (!line.startsWith("#") && f.length == 8) {
						places.add(new PoiItem(f[0], f[1], f[2], f[3], f[4], f[5],
								new LatLonPoint(Double.parseDouble(f[6]), Double.parseDouble(f[7]))));
					}
				}
				reader.close();
			} catch (IOException e) {
				throw new IllegalStateException("cannot read places.tsv", e);
			}
		}
		return places;
	}

	/** The place closest to the point. */
	public static PoiItem nearest(double latitude, double longitude) {
		PoiItem best = null;
		double bestDistance = Double.MAX_VALUE;
		for (PoiItem place : all()) {
			double dLat = place.getLatLonPoint().getLatitude() - latitude;
			double dLon = (place.getLatLonPoint().getLongitude() - longitude) * Math.cos(Math.toRadians(latitude));
			double distance = dLat * dLat + dLon * dLon;
			if (distance < bestDistance) {
				bestDistance = distance;
				best = place;
			}
		}
		return best;
	}
}
