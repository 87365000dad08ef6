/*
 * Plays a radio stream in an Android service controlled by start intents. An ACTION_PLAY intent
 * with a URL in PARAM_URL posts a notification, stores the URL in curURL and runs mPlayerThread,
 * which resets the single MediaPlayer, sets its source and prepares it asynchronously, so playback
 * begins in the prepared callback. ACTION_PAUSE stops the player, clears curURL, cancels
 * notifications and stops the service. Clients can also bind through LocalBinder to reach the
 * service instance.
 */
package info.garmerex.belradio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.widget.Toast;

public class RadioService extends Service {
	/**
	 * Empty means no stream is current. onStart compares it with the requested URL, and every
	 * failure path and pause reset it to empty.
	 */
	private String curURL = "";
	/**
	 * Created in onCreate, reused for every stream through reset, and released in onDestroy.
	 */
	private MediaPlayer mp;
	private NotificationManager notificationManager;
	private final IBinder mBinder = new LocalBinder();
	static final String PARAM_URL =  "info.garmerex.belradio.PARAM_URL";
	static final String ACTION_PLAY = "info.garmerex.belradio.ACTION_PLAY";
	static final String ACTION_PAUSE = "info.garmerex.belradio.ACTION_PAUSE";
	
	
	
	private Runnable mPlayerThread = new Runnable()
	{
		@Override
	    public void run() 
	    { 
			Radio.setUndefined();  
			// Returns the player to the idle state, so setDataSource is legal even if a stream was
			// already prepared or playing.
			mp.reset();
			try 				
			{ 
				mp.setDataSource(getApplicationContext(), Uri.parse(curURL)); 
			}  
			catch (Exception e)
			{
				curURL = "";
				Radio.setPaused();
				Toast.makeText(getApplicationContext(), R.string.cannot, Toast.LENGTH_LONG).show(); 	
				e.printStackTrace();
			}
			finally
			{				
				try
				{					
					// A failed data source has already been reported and cleared curURL.
					if (curURL.equals(""))
						return;
					mp.setOnPreparedListener(new OnPreparedListener() 
					{
		                public void onPrepared(MediaPlayer mp) 
		                {   
		                	Radio.setPlaying();			                		
		                    mp.start();
		                }
		            });
					mp.setOnErrorListener(new OnErrorListener() 
					{
						public boolean onError(MediaPlayer mp, int what,   
								int extra)  
						{  
							curURL = "";
							Radio.setPaused();
							Toast.makeText(getApplicationContext(), R.string.cannot, Toast.LENGTH_LONG).show(); 	
							// Returning false makes MediaPlayer go on to call its completion
							// listener, but none is set here.
							return false;  
						}  
					}); 
					// Returns at once, and start happens later in onPrepared, so buffering the
					// stream does not block this method.
					mp.prepareAsync();
				}  					
				catch (Exception e)
				{ 
					Radio.setPaused();
					curURL = "";
					Toast.makeText(getApplicationContext(), R.string.cannot, Toast.LENGTH_LONG).show(); 	
					e.printStackTrace();
				} 
			}
	    }
	};
	@Override
	public IBinder onBind(Intent intent) 
	{        
	    return mBinder;    
	}    
		/** Used to create instance of Binder class */    
	public class LocalBinder extends Binder 
	{        
		RadioService getService()  
		{            
		    return RadioService.this;        
		}    
	}

	@Override
	public void onCreate()
	{
    	mp = new MediaPlayer();
	}

	@Override
	public void onDestroy()
	{
		mp.release();
		super.onDestroy();
	}
  

	
	@Override
	public void onStart(Intent intent, int startId) 
	{
		String action = intent.getAction();
		String url = intent.getStringExtra(PARAM_URL);
		if (action!=null)
		{
			if (action.equals(ACTION_PLAY)) 
			{ 
				// If URL A is playing, another play request for A is ignored, while a request for
				// B replaces the notification and restarts the player on B.
				if (!curURL.equals(url))
				{
					notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					
					Notification notification = new Notification(android.R.drawable.stat_notify_voicemail, null, System.currentTimeMillis());
					
					final Intent notificationIntent = new Intent(this, Radio.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
					notification.setLatestEventInfo(this, getText(R.string.notifyText), getText(R.string.youListening) + " "+intent.getStringExtra("stationName"), contentIntent);

					// Using a fixed id means each new station replaces the previous notification
					// instead of adding another.
					notificationManager.notify(R.string.notifyText, notification);
					
					curURL = url;
					// Calling run() executes mPlayerThread on the calling thread, so setup
					// finishes before onStart returns.
					new Thread(mPlayerThread, "Player thread").run();
				}
			}
			if (action.equals(ACTION_PAUSE)) 
			{ 
				Radio.setPaused();
				mp.stop();
				curURL="";
				if (notificationManager != null)
					notificationManager.cancelAll();
				// Once no clients are bound, the service is destroyed and onDestroy releases the
				// player.
				stopSelf();
			}
		}		
	} 


}
