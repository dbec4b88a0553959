/*
 * Stand-in for MapActivity of the device's maps library (com.google.android.maps), which no
 * registry serves. It draws no map. The app is compiled against it; it is not packaged with the
 * app, where the device's own library takes its place.
 */
package com.google.android.maps;

import android.app.Activity;

/** An Activity that shows a MapView. */
public abstract class MapActivity extends Activity {

	/** Whether the map shows a route; the maps service asks this for its terms of use. */
	protected abstract boolean isRouteDisplayed();
}
