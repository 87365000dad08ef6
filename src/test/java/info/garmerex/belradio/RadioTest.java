/*
 * Tests the radio screen and its playback service end to end under Robolectric. Playback is
 * checked by handing each intent the screen sends over to RadioService, as Android would. Sound,
 * sensors, GPS, vibration and notifications are checked through their shadows. Each test starts
 * from reset static location state and from every station URL registered as playable.
 */
package info.garmerex.belradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class RadioTest {
	private Application app;
	private String[] urls;
	private String[] names;
	private ActivityController<Radio> controller;
	private Radio radio;
	private ServiceController<RadioService> service;
	private SensorManager sensors;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		urls = app.getResources().getStringArray(R.array.StationUrls);
		names = app.getResources().getStringArray(R.array.StationNames);
		sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// These statics outlive a test, so a fix or compass reading from an earlier test would
		// leak in.
		LocationUpdater.currentLocation = null;
		LocationUpdater.compassData = null;
		for (String url : urls) {
			// Without a MediaInfo the shadow player cannot play a URL;
			// streamThatCannotPlayShowsErrorAndCanBeAskedAgain relies on that.
			playable(url);
		}
	}

	private void playable(String url) {
		// 60000 ms long, with 500 ms of preparation, so a 2-second idle always finishes preparing.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(url)),
				new ShadowMediaPlayer.MediaInfo(60000, 500));
	}

	/** Gives the phone a sensor of that type; the screen listens to it once resumed. */
	private Sensor addSensor(int type) {
		Sensor sensor = ShadowSensor.newInstance(type);
		shadowOf(sensors).addSensor(sensor);
		return sensor;
	}

	private void startRadio() {
		// setup() runs create, start and resume, so the screen has already sent its first play
		// intent.
		controller = Robolectric.buildActivity(Radio.class).setup();
		radio = controller.get();
		idle();
	}

	private static void idle() {
		// Two seconds covers the 500 ms preparation and any delayed work the screens post.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** Hands each intent that Radio sent to RadioService, as Android would; returns the last. */
	private Intent deliver() {
		Intent intent = null;
		for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; intent = next) {
			// A service that stopped itself is gone on a device, so the next intent gets a fresh
			// instance created for it.
			if (service == null || shadowOf(service.get()).isStoppedBySelf()) {
				service = Robolectric.buildService(RadioService.class, next).create();
			} else {
				service.withIntent(next);
			}
			service.startCommand(0, 1);
			if (shadowOf(service.get()).isStoppedBySelf()) {
				// Destroying it here mirrors Android and runs its cleanup, which
				// buttonPausesAndPlaysAgain checks.
				service.destroy();
			}
		}
		return intent;
	}

	/** The last intent sent to RadioService since the last look, null if none. */
	private Intent sent() {
		Intent intent = null;
		// Drains the queue, so each call sees only intents sent after the previous call or
		// deliver().
		for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
			intent = next;
		}
		return intent;
	}

	private int button() {
		ImageButton button = (ImageButton) radio.findViewById(R.id.BigButton);
		// Tells the button's state by the drawable resource its background was made from.
		return shadowOf(button.getBackground()).getCreatedFromResId();
	}

	private void press() {
		radio.findViewById(R.id.BigButton).performClick();
	}

	private Spinner stations() {
		return (Spinner) radio.findViewById(R.id.Station);
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Starts the radio and plays its first station to the end of preparation. */
	private void startPlaying() {
		startRadio();
		deliver();
		idle();
	}

	/** A press on play asks RadioService for the first station again, and it plays. */
	private void pressPlaysFirstStationAgain() {
		press();
		assertEquals(urls[0], deliver().getStringExtra(RadioService.PARAM_URL));
		idle();
		assertEquals(R.drawable.pause, button());
	}

	@Test
	public void mainScreenShowsStationsButtonVolumeAndPlace() {
		startRadio();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		SeekBar volume = (SeekBar) radio.findViewById(R.id.Volume);

		assertEquals(5, stations().getCount());
		assertEquals(5, urls.length);
		assertEquals(names[0], stations().getSelectedItem().toString());
		assertEquals(R.drawable.pause, button());
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
		assertEquals(audio.getStreamVolume(AudioManager.STREAM_MUSIC), volume.getProgress());
		assertEquals("К центру Европы", ((TextView) radio.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void selectedStationPlaysWithNotification() {
		startRadio();
		Intent play = deliver();
		assertEquals(RadioService.ACTION_PLAY, play.getAction());
		assertEquals(urls[0], play.getStringExtra(RadioService.PARAM_URL));
		assertEquals(names[0], play.getStringExtra("stationName"));
		// Right after delivery the stream is still preparing, so the button shows neither play nor
		// pause.
		assertEquals(R.drawable.undefined, button());

		press();
		// sent() returns null here because the press sent no intent.
		assertNull("a press while undefined does nothing", sent());

		Notification notification = shadowOf(notifications()).getNotification(R.string.notifyText);
		assertEquals(app.getText(R.string.notifyText).toString(),
				notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(app.getText(R.string.youListening) + " " + names[0],
				notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// Preparation ends after 500 ms, and the button turns to pause.
		idle();
		assertEquals(R.drawable.pause, button());
	}

	@Test
	public void buttonPausesAndPlaysAgain() {
		startPlaying();
		// Taken before pausing, because the paused service is destroyed and its player must still
		// be checked.
		MediaPlayer player = ReflectionHelpers.getField(service.get(), "mp");

		press();
		assertEquals(RadioService.ACTION_PAUSE, deliver().getAction());
		assertEquals(R.drawable.play, button());
		assertEquals(0, shadowOf(notifications()).size());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertEquals("the stopped service frees its player", ShadowMediaPlayer.State.END, shadowOf(player).getState());

		pressPlaysFirstStationAgain();
	}

	@Test
	public void streamThatCannotPlayShowsErrorAndCanBeAskedAgain() {
		// Removes the MediaInfo entries added in setUp, so the first station fails to prepare.
		ShadowMediaPlayer.resetStaticState();
		startRadio();
		deliver();
		idle();
		assertEquals(app.getString(R.string.cannot), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.play, button());

		// Registers the URL again, so the second attempt can succeed.
		playable(urls[0]);
		pressPlaysFirstStationAgain();
	}

	@Test
	public void sliderSetsMusicVolume() {
		startRadio();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		((SeekBar) radio.findViewById(R.id.Volume)).setProgress(3);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void shakeVibratesAndPlaysAnyStation() {
		Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
		startPlaying();
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

		for (int i = 0; i < 10; i++) {
			// x alternates 0, 3, 0, 3…, a change of 3 per reading, under ShakeListener's limit of
			// 15 for a strong change.
			shake(accelerometer, i % 2 * 3f);
		}
		for (int i = 0; i < 4; i++) {
			// Each change of 20 is strong, but the 2-second idle between readings is more than the
			// 500 ms window. The count restarts every time and never reaches 3.
			shake(accelerometer, i % 2 * 20f);
			idle();
		}
		assertEquals("gentle or slow movements are no shake", 0, shadowOf(vibrator).getMilliseconds());
		assertNull(sent());

		Set<Integer> picked = new HashSet<Integer>();
		// Each round sends 0, 20, 0, 20 with no time passing. The last reading before it is 20, so
		// all four changes are strong: the third fires one shake and resets the count, and the
		// fourth leaves it at 1. The next round's idle then clears that count by timeout. The 300
		// rounds only bound the loop while waiting for all 5 stations.
		for (int i = 0; i < 300 && picked.size() < 5; i++) {
			for (int j = 0; j < 4; j++) {
				shake(accelerometer, j % 2 * 20f);
			}
			idle();
			assertEquals(100, shadowOf(vibrator).getMilliseconds());
			int station = stations().getSelectedItemPosition();
			Intent play = sent();
			// When the pick repeats the selected station, there may be no new intent, so only a
			// sent one is checked.
			if (play != null) {
				assertEquals(urls[station], play.getStringExtra(RadioService.PARAM_URL));
			}
			picked.add(station);
		}
		assertEquals("every station, the last too, can be picked", 5, picked.size());
	}

	private void shake(Sensor accelerometer, float x) {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {x, 0, 9.8f}).build());
	}

	@Test
	public void lastStationIsRememberedAcrossLeaving() {
		startRadio();
		stations().setSelection(3);
		idle();
		controller.pause().stop().destroy();
		// Drains the first run's intents, so the later sent() shows only what the new screen asks
		// for.
		sent();

		startRadio();
		assertEquals(3, stations().getSelectedItemPosition());
		assertEquals(urls[3], sent().getStringExtra(RadioService.PARAM_URL));
	}

	@Test
	public void compassRowShowsDistanceAndTurnsToTarget() {
		Sensor orientation = addSensor(Sensor.TYPE_ORIENTATION);
		startRadio();
		BSCompassView compass = (BSCompassView) radio.findViewById(R.id.CompassView);
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

		RecordingCanvas before = new RecordingCanvas();
		compass.draw(before);
		assertEquals("---", before.texts.get(0));

		// One degree of latitude due south of the place at 55.181944454444, 28.258333343333, so
		// about 111.3 km away.
		shadowOf(locations).simulateLocation(fix(54.181944454444, 28.258333343333));
		idle();
		for (long t = 1; t <= 15; t++) {
			// Fifteen orientation readings 50 ms apart, each with azimuth 90, so the phone faces
			// east.
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(orientation).setTimestamp(t * 50000000L).setValues(new float[] {90, 0, 0}).build());
		}
		RecordingCanvas far = new RecordingCanvas();
		compass.draw(far);
		assertEquals("111.3км", far.texts.get(0));
		// The target is due north and the phone faces east, so the arrow turns −90°.
		assertEquals(-90, far.turns.get(0), 1);

		// 55.181944 − 55.177 ≈ 0.004944° of latitude, about 550 m.
		shadowOf(locations).simulateLocation(fix(55.177, 28.258333343333));
		idle();
		RecordingCanvas near = new RecordingCanvas();
		compass.draw(near);
		assertEquals("550м", near.texts.get(0));

		controller.pause();
		// While paused the screen stops listening, so this fix must not replace the last one.
		shadowOf(locations).simulateLocation(fix(54.181944454444, 28.258333343333));
		idle();
		assertEquals(55.177, LocationUpdater.currentLocation.getLatitude(), 1e-9);
		controller.resume();
		shadowOf(locations).simulateLocation(fix(54.181944454444, 28.258333343333));
		idle();
		assertEquals(54.181944454444, LocationUpdater.currentLocation.getLatitude(), 1e-9);
	}

	@Test
	public void detachingListenersStopsGps() throws Exception {
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// A thread with its own prepared Looper, so location listeners can be registered from a
		// thread other than the main one. The test expects all of them removed.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				LocationUpdater updater = new LocationUpdater(app, null);
				updater.startListen();
				updater.detachListeners();
			}
		});
		thread.start();
		thread.join();
		assertEquals(0, shadowOf(locations).getLocationUpdateListeners().size());
	}

	/**
	 * Package-visible and static so BSMapViewTest builds its fixes the same way. Each fix is a GPS
	 * location stamped with both the wall clock and elapsed realtime.
	 */
	static Location fix(double lat, double lon) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return location;
	}

	@Test
	public void placeRowOpensMap() {
		startRadio();
		radio.findViewById(R.id.Place1).performClick();
		assertEquals("Открывается карта. Пожалуйста, подождите.", ShadowToast.getTextOfLatestToast());
		Intent map = shadowOf(app).getNextStartedActivity();
		assertEquals(BSMapView.class.getName(), map.getComponent().getClassName());
		assertEquals(55.181944454444, map.getDoubleExtra("lat", 0), 1e-9);
		assertEquals(28.258333343333, map.getDoubleExtra("lon", 0), 1e-9);
		assertEquals("Центр Европы", map.getStringExtra("title"));
	}

	@Test
	public void notificationBringsRadioBack() throws Exception {
		startPlaying();
		// Clears activities started earlier, so the next one read is the one the notification's
		// PendingIntent starts.
		shadowOf(app).clearNextStartedActivities();
		shadowOf(notifications()).getNotification(R.string.notifyText).contentIntent.send();
		Intent back = shadowOf(app).getNextStartedActivity();
		assertEquals(Radio.class.getName(), back.getComponent().getClassName());
	}

	@Test
	public void analyticsSessionFollowsStartAndStop() {
		ShadowLog.clear();
		startRadio();
		// FlurryAgent logs one line under its tag at each session start and one at each end. Setup
		// gives the first line, and stop() gives the second.
		assertEquals(1, ShadowLog.getLogsForTag("FlurryAgent").size());
		controller.pause().stop();
		assertEquals(2, ShadowLog.getLogsForTag("FlurryAgent").size());
		assertTrue(ShadowLog.getLogsForTag("FlurryAgent").get(1).msg.startsWith("session ended"));
	}
}
