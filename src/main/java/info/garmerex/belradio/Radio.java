/*
 * The main screen. It picks a station from a spinner and starts or pauses playback by sending
 * intents to RadioService. It also sets the music stream volume, jumps to a random station on
 * shake, and shows a compass entry pointing to a fixed place. Tapping that entry opens BSMapView.
 * The chosen station is saved to shared preferences in `onPause` and restored in `onResume`. The
 * button, its state and the activity are static so that `setPlaying`, `setPaused` and
 * `setUndefined` can be called without an instance.
 */
package info.garmerex.belradio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

public class Radio extends Activity {
	
	private static final int PLAYING = 1;
	private static final int PAUSED = 2;
	private static final int UNDEFINED = 3;
	public static final String PREFS_NAME = "RadioPrefs";

	String[] stationNames;
	private int currentStation = 0;
	private AudioManager audioManager;
	private SeekBar balance;
	private SeekBar volume;
	private Spinner stations;
	private static ImageButton bigButton;
	private static int state;
	private static Activity mainActivity;
	private int volumeMax;
	private ShakeListener mShaker;
    LocationUpdater locUpdate;
	String[] stationUris;
	
	static ViewGroup Place1;
	
	/**
	 * The listener looks up the compass inside the clicked view and passes its target as
	 * `lat`/`lon` extras with a fixed title, which `BSMapView.onCreate` reads. When the target is
	 * null, only a toast is shown.
	 */
	static View.OnClickListener openMapListener = new View.OnClickListener(){
		public void onClick(View v) {
			BSCompassView compView = (BSCompassView) v.findViewById(R.id.CompassView);
			if (compView.target != null){
				Toast.makeText(v.getContext(), "Открывается карта. Пожалуйста, подождите.", Toast.LENGTH_LONG).show();
				
				Intent intent = new Intent(mainActivity.getApplicationContext(), BSMapView.class);
				intent.putExtra("lat",compView.target.getLatitude());
				intent.putExtra("lon", compView.target.getLongitude());
				intent.putExtra("title", "Центр Европы");
				mainActivity.startActivity(intent);
		    }else{
				Toast.makeText(mainActivity.getApplicationContext(), "Ожидаем подключения к GPS", Toast.LENGTH_SHORT).show();
		    }
		}
	};
	
    @Override
    protected void onResume(){
    	
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		int station = settings.getInt("station", 0);
		// Restoring the selection fires the spinner's item-selected listener when it changes the
		// item, which sends a play request for that station.
		stations.setSelection(station);
		mShaker.resume();
		// `startListen` here is paired with `stopListen` in `onPause`, so the sensors are only
		// registered while the activity is in the foreground.
		locUpdate.startListen();
		super.onResume();
    }
    
    /**
     * Sets the entry's title text and compass target, and makes the whole entry open the map when
     * clicked.
     */
    private static void setTitleAndLocation(View place, Place placeData){
    	((TextView) place.findViewById(R.id.title)).setText(placeData.title);
		((BSCompassView) place.findViewById(R.id.CompassView)).target = placeData.location;
		place.setOnClickListener(openMapListener);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.radio);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
		Place1 = (ViewGroup) findViewById(R.id.Place1);
		Location l = new Location("gps");
 		l.setLatitude(55.181944454444);
		l.setLongitude(28.258333343333);
		setTitleAndLocation(Place1, new Place("К центру Европы", l));
		

		// `locUpdate` is created once per activity instance, bound to Place1 so that location and
		// sensor updates redraw that entry's compass.
		if (locUpdate == null){
			locUpdate = new LocationUpdater(this, Place1);
		}
		
		final Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE) ;
    	mShaker = new ShakeListener(this);
    	mShaker.setOnShakeListener(new ShakeListener.OnShakeListener() {
    		public void onShake()
    		{
    			vibe.vibrate(100);
    			// floor(random*count) gives 0 to count-1: any of the stations.
    			currentStation = (int) Math.floor(Math.random()*stations.getCount());
    			stations.setSelection(currentStation);
    		}
    	});


        mainActivity = this;
        // Starting as PLAYING means the first tap on the big button sends a pause request.
        state = PLAYING;
        stationUris = getResources().getStringArray(R.array.StationUrls);
        stationNames = getResources().getStringArray(R.array.StationNames);
        balance = (SeekBar) findViewById(R.id.Balance);
        volume = (SeekBar) findViewById(R.id.Volume);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);  
        stations = (Spinner) findViewById(R.id.Station);
        bigButton = (ImageButton) findViewById(R.id.BigButton);

        
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.StationNames, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stations.setAdapter(adapter);
        stations.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
        	public void onItemSelected (AdapterView<?> arg0, View arg1, int arg2, long arg3){
        		// The spinner position indexes both `stationUris` and `stationNames`, so the two
        		// resource arrays must list stations in the same order as `StationNames`.
        		Radio.this.currentStation = stations.getSelectedItemPosition();
        		resume();
        	}
        	public void onNothingSelected (AdapterView<?> arg0){
        		
        	}
        });
        
        bigButton.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v) {
        		// In the UNDEFINED state, taps on the button are ignored.
        		switch(state){
        			case PLAYING:
        				pause();
        				break;
        			case PAUSED:
        				resume();
        				break;
        		}
        		
		    }
        });
            
		volumeMax = audioManager.getStreamMaxVolume (AudioManager.STREAM_MUSIC);
		int currentVolume = audioManager.getStreamVolume (AudioManager.STREAM_MUSIC);
        // The bar's range equals the stream's maximum index, so progress maps one-to-one onto the
        // volume index passed to `setStreamVolume`.
        volume.setMax(volumeMax);
        volume.setProgress(currentVolume);
        volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			public void onStopTrackingTouch(SeekBar arg0) {				
			}
			public void onStartTrackingTouch(SeekBar arg0) {				
			}
			public void onProgressChanged(SeekBar volume, int progress, boolean fromUser) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,progress,0);				
			}
        });
        
    }
    
    public static void setPlaying(){
        bigButton.setBackgroundDrawable(mainActivity.getResources().getDrawable(R.drawable.pause));
        state = PLAYING;
    }
    
    public static void setPaused(){
        bigButton.setBackgroundDrawable(mainActivity.getResources().getDrawable(R.drawable.play));
        state = PAUSED;
    }
    
    public static void setUndefined(){
        bigButton.setBackgroundDrawable(mainActivity.getResources().getDrawable(R.drawable.undefined));
        state = UNDEFINED;
    }
    
    protected void pause(){
    	startService(new Intent(RadioService.ACTION_PAUSE).setClass(this, RadioService.class));
    }
    
    protected void resume(){
    	// The play request carries the station's URL and its display name, both taken at
    	// `currentStation`.
    	startService(new Intent(RadioService.ACTION_PLAY).setClass(this, RadioService.class)
    			.putExtra(RadioService.PARAM_URL, stationUris[currentStation])
				.putExtra("stationName", stationNames[currentStation]));
    }
    
    @Override
    public void onPause(){
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// This saved position is what `onResume` reads back under the same key, defaulting to 0.
		editor.putInt("station", stations.getSelectedItemPosition());
		editor.commit();
		mShaker.pause();
    	locUpdate.stopListen();
		super.onPause();
    }
    
	@Override
	public void onStart() {
	    
	    super.onStart();
	    FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	  
	@Override
	public void onStop() {
	  super.onStop();
	  FlurryAgent.onEndSession(this);
	}
	
    /**
     * A title and location pair used to set up a compass entry. The no-argument constructor starts
     * with an empty `gps` location and an empty title.
     */
    public static class  Place{
    	public Place(){
    		location = new Location("gps");
    	}
    	
    	public Place(String m_title, Location m_location){
    		title = m_title;
    		location = m_location;
    	}
    	public String title = "";
    	public float distance = 0;
    	public String type = "";
		public Location location;
    }
}
