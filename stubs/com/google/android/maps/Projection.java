/*
 * Stand-in for the Google Maps add-on, which no registry serves: a plain map written from
 * BSMapView's calls alone. A plain Mercator projection of 256 pixels
 * by 256 at zoom 0, doubling with each zoom level, with the map's centre in the middle of the view.
 */
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	public Point toPixels(GeoPoint point, Point out) {
		if (out == null) {
			out = new Point();
		}
		double world = 256 * Math.pow(2, mapView.zoom);
		out.x = (int) Math.round((x(point) - x(mapView.center)) * world + mapView.getWidth() / 2);
		out.y = (int) Math.round((y(point) - y(mapView.center)) * world + mapView.getHeight() / 2);
		return out;
	}

	/** Share of the world's width, 0 at 180° west. */
	private static double x(GeoPoint point) {
		return point.getLongitudeE6() / 1E6 / 360 + 0.5;
	}

	/** Share of the world's height, 0 at the top. */
	private static double y(GeoPoint point) {
		double lat = Math.toRadians(point.getLatitudeE6() / 1E6);
		return 0.5 - Math.log(Math.tan(Math.PI / 4 + lat / 2)) / (2 * Math.PI);
	}
}
