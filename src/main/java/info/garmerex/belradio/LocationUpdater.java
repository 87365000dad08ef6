/*
 * Collects GPS fixes and orientation sensor readings and publishes the latest of each in static
 * fields, which BSCompassView reads when drawing. After each update it invalidates the stored view
 * group so the compass redraws. `startListen` assigns the two managers, so `stopListen` and
 * `detachListeners` must only be called after it.
 */
package info.garmerex.belradio;

import android.content.Context;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

public class LocationUpdater extends Thread implements LocationListener, SensorListener {
		private LocationManager locationManager;
		private SensorManager sensorManager;
		public static Location currentLocation;
		public static float[] compassData;
		public static ViewGroup listView = null;
		public static Context context = null;
		
		public LocationUpdater(Context mContext, ViewGroup list){
			this.listView = list;
			this.context = mContext;
		}
		
		public void startListen(){
    		sensorManager = (SensorManager)this.context.getSystemService(Context.SENSOR_SERVICE);
    		sensorManager.registerListener(this, SensorManager.SENSOR_ORIENTATION, SensorManager.SENSOR_DELAY_UI);
    		locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    		// Updates arrive at most once per 1000 ms, and only after the device has moved at
    		// least 1 metre.
    		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, this);
		}

		public void stopListen(){
			locationManager.removeUpdates(this);
			sensorManager.unregisterListener(this);
		}
		
		public void detachListeners(){
			locationManager.removeUpdates(this);
			Looper.myLooper().quit();
			sensorManager.unregisterListener(this);
		}
		
		public void onLocationChanged(Location location) {
			LocationUpdater.currentLocation = location;
			if (LocationUpdater.listView != null){
				LocationUpdater.listView.invalidate();
			}
		}
		public void onProviderDisabled(String provider) {}
		public void onProviderEnabled(String provider) {}
		public void onStatusChanged(String provider, int status, Bundle extras) {}
		public void onAccuracyChanged(int sensor, int accuracy) {}

		@Override
		public void onSensorChanged(int sensor, float[] values) {
			// измени состояние картинки компаса
			LocationUpdater.compassData = values;
			if (LocationUpdater.listView != null){
				LocationUpdater.listView.invalidate();
			}
		}

	}
