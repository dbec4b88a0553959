/*
 * Stand-in for MapController of the device's maps library (com.google.android.maps), which no
 * registry serves. It draws no map, so there is nothing to move or zoom. The app is compiled
 * against it; it is not packaged with the app, where the device's own library takes its place.
 */
package com.google.android.maps;

/** Moves and zooms a MapView; here it only keeps what it was told. */
public class MapController {
	private GeoPoint center;
	private int zoom;

	MapController() {
	}

	public void animateTo(GeoPoint point) {
		center = point;
	}

	public void setCenter(GeoPoint point) {
		center = point;
	}

	public void setZoom(int zoomLevel) {
		zoom = zoomLevel;
	}
}
