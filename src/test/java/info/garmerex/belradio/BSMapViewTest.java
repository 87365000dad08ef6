/*
 * Tests the map screen as the radio screen opens it, under Robolectric. The setup clicks the place
 * row and builds the map activity from the intent that click started. Tests read positions through
 * the view's Projection, count drawn paths with RecordingCanvas, and feed GPS fixes through the
 * shadow LocationManager.
 */
package info.garmerex.belradio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BSMapViewTest {
	private static final GeoPoint CENTRE = new GeoPoint(55181944, 28258333);
	private Application app;
	private BSMapView map;

	@Before
	public void openMapFromRadio() {
		app = RuntimeEnvironment.getApplication();
		// A device always has a signing certificate; Robolectric's package has none.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] {new Signature("0123456789abcdef")};
		Radio radio = Robolectric.buildActivity(Radio.class).setup().get();
		radio.findViewById(R.id.Place1).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		ActivityController<BSMapView> controller = Robolectric.buildActivity(BSMapView.class, intent).setup();
		map = controller.get();
		// Runs work posted during setup before any test looks at the map.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * toPixels adds the same integer half of the view's size, so a point at the centre matches
	 * exactly.
	 */
	private void assertCentredOn(GeoPoint point) {
		Point at = map.mMapView.getProjection().toPixels(point, null);
		assertEquals(map.mMapView.getWidth() / 2, at.x);
		assertEquals(map.mMapView.getHeight() / 2, at.y);
	}

	private void fix(double lat, double lon) {
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).simulateLocation(RadioTest.fix(lat, lon));
		// Advances the main looper 2 seconds, so the overlay's listener and whatever it posts have
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private RecordingCanvas draw() {
		RecordingCanvas canvas = new RecordingCanvas();
		map.mMapView.draw(canvas);
		return canvas;
	}

	@Test
	public void opensCentredOnDestinationAtZoom8() {
		assertCentredOn(CENTRE);
		Point east = map.mMapView.getProjection().toPixels(new GeoPoint(55181944, 29258333), null);
		// At zoom 8 the world is 256·2⁸ = 65536 pixels wide, so one degree east is 65536/360 ≈
		// 182.04, rounded to 182 pixels right of the centre.
		assertEquals("one degree at zoom 8", map.mMapView.getWidth() / 2 + Math.round(256 * 256 / 360f), east.x);
	}

	@Test
	public void arrowToDestinationAfterFirstFix() {
		// The location dot is drawn with drawCircle, which RecordingCanvas does not count, so
		// these paths come from the screen's own drawing alone.
		assertEquals(0, draw().paths);
		fix(53.9, 27.56);
		assertEquals("line and head, each outlined", 4, draw().paths);
	}

	@Test
	public void withoutDestinationFollowsFirstFix() {
		// Built without the radio's intent, so this map has no destination.
		map = Robolectric.buildActivity(BSMapView.class).setup().get();
		fix(53.9, 27.56);
		assertEquals("no arrow, no marker", 0, draw().paths);
		// 53.9° is 53900000 microdegrees, as MyLocationOverlay rounds it.
		assertCentredOn(new GeoPoint(53900000, 27560000));
	}

	@Test
	public void menuCentresOnUserThenOnDestination() {
		shadowOf(map).clickMenuItem(1);
		assertEquals("Ваше текущее местоположение не доступно.", ShadowToast.getTextOfLatestToast());
		assertCentredOn(CENTRE);

		fix(53.9, 27.56);
		// With a destination set, the first fix leaves the map where it was; only menu item 1
		// moves it to the user.
		assertCentredOn(CENTRE);
		shadowOf(map).clickMenuItem(1);
		assertCentredOn(new GeoPoint(53900000, 27560000));

		shadowOf(map).clickMenuItem(2);
		assertCentredOn(CENTRE);
	}

	@Test
	public void tappingMarkerToastsTitle() {
		MapView view = map.mMapView;
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		view.draw(canvas);
		long now = SystemClock.uptimeMillis();
		// The tap lands 5 pixels above the marker's point. boundCenterBottom puts the marker's
		// bottom edge at 0, and Rect.contains excludes that edge, so a tap exactly on the point
		// would miss.
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f - 5;
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// MapView.onTouchEvent acts only on ACTION_UP, and only while the view is clickable.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		assertEquals("Центр Европы", ShadowToast.getTextOfLatestToast());
	}
}
