/*
 * Stand-in for the Google Maps add-on, which no registry serves: a plain map written from
 * BSMapView's calls alone. What a MapView draws over its map and hands its taps to.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;

public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** A tap at the view's pixel; true when this overlay handled it. */
	boolean onTap(Point tap, MapView mapView) {
		return false;
	}
}
