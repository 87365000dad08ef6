/*
 * Stand-in for the Google Maps add-on, which no registry serves: a plain map written from
 * BSMapView's calls alone. An Activity that tells whether it shows a route.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
