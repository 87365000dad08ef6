/*
 * Stand-in for the Google Maps add-on, which no registry serves: a plain map written from
 * BSMapView's calls alone. Follows the GPS provider while enabled and
 * draws the last fix as a dot.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class MyLocationOverlay extends Overlay implements LocationListener {
	private final LocationManager locationManager;
	private final MapView mapView;
	private final List<Runnable> onFirstFix = new ArrayList<Runnable>();
	private GeoPoint myLocation;

	public MyLocationOverlay(Context context, MapView mapView) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.mapView = mapView;
	}

	public void enableMyLocation() {
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, this);
	}

	public void disableMyLocation() {
		locationManager.removeUpdates(this);
	}

	/** The last fix, null before the first one. */
	public GeoPoint getMyLocation() {
		return myLocation;
	}

	/** Runs at the first fix, or at once if there is one. */
	public void runOnFirstFix(Runnable runnable) {
		if (myLocation != null) {
			runnable.run();
		} else {
			onFirstFix.add(runnable);
		}
	}

	public void onLocationChanged(Location location) {
		myLocation = new GeoPoint((int) Math.round(location.getLatitude() * 1E6),
				(int) Math.round(location.getLongitude() * 1E6));
		for (Runnable runnable : onFirstFix) {
			runnable.run();
		}
		onFirstFix.clear();
		mapView.invalidate();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (myLocation != null) {
			Point at = mapView.getProjection().toPixels(myLocation, null);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(0xFF1E88E5);
			canvas.drawCircle(at.x, at.y, 8, paint);
		}
	}
}
