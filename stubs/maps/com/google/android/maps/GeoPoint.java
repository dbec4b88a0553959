/*
 * Stand-in for GeoPoint of the device's maps library (com.google.android.maps), which no registry
 * serves. It draws no map. The app is compiled against it; it is not packaged with the app, where
 * the device's own library takes its place.
 */
package com.google.android.maps;

/** A place on the map, in microdegrees (degrees times 1E6). */
public class GeoPoint {
	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	@Override
	public String toString() {
		return latitudeE6 + "," + longitudeE6;
	}
}
