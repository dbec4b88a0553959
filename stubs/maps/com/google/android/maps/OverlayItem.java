/*
 * Stand-in for OverlayItem of the device's maps library (com.google.android.maps), which no
 * registry serves. It draws no map. The app is compiled against it; it is not packaged with the
 * app, where the device's own library takes its place.
 */
package com.google.android.maps;

/** One marker of an ItemizedOverlay: a place with a title and a snippet of text. */
public class OverlayItem {
	protected final GeoPoint mPoint;
	protected final String mTitle;
	protected final String mSnippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}
}
