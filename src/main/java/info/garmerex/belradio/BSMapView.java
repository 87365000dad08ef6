/*
 * A map screen that shows the user's position and, when the starting intent carries
 * `lat`/`lon`/`title` extras, a destination marker. A grey-and-yellow line with an arrowhead runs
 * from the current fix to the destination. MyLocationOverlay supplies the current position. The
 * local overlay class reads `destGP` and `title`, which `onCreate` must set before that overlay is
 * built. Location tracking is switched on in `onResume` and off in `onStop`. The options menu
 * recentres on either point.
 */
package info.garmerex.belradio;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

import java.util.ArrayList;
import java.util.List;

public class BSMapView extends com.google.android.maps.MapActivity 
{
	private static final int MYLOCATION = 1;
	private static final int TARGETLOCATION = 2;


    protected static Boolean _isDebugBuild;
    protected static final int DEBUG_SIGNATURE_HASH = -1065550481; // Hash code of the debug signature

    public static ArrayList<Radio.Place> places;

	MapView mMapView;
	MyLocationOverlay mMyLocationOverlay;
	GeoPoint destGP;
	private Location destination;
	private String title;
	RelativeLayout mLayout;

    /**
     * The result is cached in `_isDebugBuild`, so the package lookup runs once. The flag is set to
     * false before the lookup, so a lookup failure still yields false. Each signing certificate's
     * hash is compared with DEBUG_SIGNATURE_HASH.
     */
    public static Boolean isDebugBuild(Context context) {
        if (_isDebugBuild == null) {
            try {
                _isDebugBuild = false;
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), PackageManager.GET_SIGNATURES);

                for (int i = 0; i < packageInfo.signatures.length; i++) {
                    int hashCode = packageInfo.signatures[i].hashCode();
                    if (hashCode == DEBUG_SIGNATURE_HASH) {
                        Log.d("Toolbox Map", "This is a debug build!");
                        _isDebugBuild = true;
                        break;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return _isDebugBuild;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        mLayout = new RelativeLayout(this);
        // The map key passed to MapView depends on whether the build is signed with the debug
        // certificate.
        if (BSMapView.isDebugBuild(this)){
        	mMapView = new MapView(this, "YOUR_DEBUG_MAPS_API_KEY");
        }else{
        	mMapView = new MapView(this, "YOUR_RELEASE_MAPS_API_KEY");
        }
        mLayout.addView(mMapView);
        setContentView(mLayout);
        
        Bundle extras = getIntent().getExtras(); 
        // Without extras, `destination` and `destGP` stay null: no marker or line is drawn, and
        // the map centres on the first fix instead.
        if (extras !=null) {
        	destination = new Location("gps");
        	destination.setLatitude(extras.getDouble("lat"));
            destination.setLongitude(extras.getDouble("lon"));
            // GeoPoint takes integer microdegrees, so 55.181944 degrees becomes 55181944.
            destGP = new GeoPoint((int)Math.round(destination.getLatitude()*1E6),(int)Math.round(destination.getLongitude()*1E6));
            
            title = extras.getString("title");
        }

        mMyLocationOverlay = new MyLocationOverlay(this, mMapView);
        // The map recentres on the first fix only when there is no destination; otherwise the
        // `animateTo(destGP)` at the end of `onCreate` decides the view.
        mMyLocationOverlay.runOnFirstFix(new Runnable() {
            public void run() {
            	if (destination == null){
            		mMapView.getController().animateTo(mMyLocationOverlay.getMyLocation());
            	}
            }
        });
        
        mMapView.getOverlays().add(mMyLocationOverlay);
      
       /**
         * Маркер с надписью места назначения и стрелка к нему
         */ 
       class SitesOverlay extends ItemizedOverlay<OverlayItem> {
         /**
          * The list holds at most one item, the destination; `size` and `createItem` read it, and
          * `onTap` indexes it.
          */
         private List<OverlayItem> items = new ArrayList<OverlayItem>();
         private Drawable marker = null;
         
         public SitesOverlay(Drawable marker) {
            super(marker);
            this.marker=marker;          
            // The only item is the destination, if one was passed; title becomes the snippet shown
            // when it is tapped.
            if (destGP != null)
            	items.add(new OverlayItem(destGP, "", title));
                 
            // `populate()` must run after `items` is filled, because ItemizedOverlay reads
            // `size()` and `createItem()` at that point.
            populate();
         }
   
         @Override
         protected OverlayItem createItem(int i) {
           return(items.get(i));
         }
   
         @Override
         public void draw(android.graphics.Canvas canvas, MapView mapView, 
 		        boolean shadow) {
            // Both points are projected to screen pixels on every draw, so the line follows
            // panning and zooming.
            Projection prjctn = mapView.getProjection();
            Point from  = new Point(), to = new Point();
            GeoPoint curGP = mMyLocationOverlay.getMyLocation();
            if ((curGP != null) && (destGP != null)){
            prjctn.toPixels(curGP, from);
            prjctn.toPixels(destGP, to);
            Path p = new Path();
            Path head = new Path();
            p.moveTo(from.x, from.y);
            // The line stops 10 px left of the destination's pixel, and the arrowhead is drawn at
            // that same end point.
            p.lineTo(to.x - 10, to.y);
            head.moveTo(-5, 5);
            head.lineTo(0, 0);
            head.lineTo(5, 5);
            Paint mPaint = new Paint();
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor( Color.GRAY);
            mPaint.setAntiAlias(true);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeWidth(5);
            // Each path is drawn twice, first 5 px wide in grey, then 3 px wide in pale yellow,
            // giving a yellow stroke with a grey outline.
            canvas.drawPath(p, mPaint);
            mPaint.setColor(0xFFFFFF88);
            mPaint.setStrokeWidth(3);
            canvas.drawPath(p, mPaint);
            canvas.save();
            canvas.translate(to.x - 10, to.y);
            // `atan2` gives the line's angle in screen coordinates. The head chevron points up
            // (-y), so 90° is added. For a line going straight right, `at` is 0, so the canvas
            // rotates 90° and the chevron points right.
            double at = Math.atan2(to.y - (float)from.y, to.x - (float)from.x);
            canvas.rotate( 90.0f + (float)((at / Math.PI) * 180.0d) );
            mPaint.setColor( Color.GRAY);
            mPaint.setAntiAlias(true);
            mPaint.setStrokeWidth(5);
            canvas.drawPath(head, mPaint);
            mPaint.setColor(0xFFFFFF88);
            mPaint.setStrokeWidth(3);
            canvas.drawPath(head, mPaint);
            canvas.restore();
            }
            // The marker is drawn after the line so that it sits on top. `boundCenterBottom`
            // anchors the marker's bottom centre at the point.
            super.draw(canvas, mapView, shadow);
            boundCenterBottom(marker);
         }
   
         @Override
         protected boolean onTap(int i) {
           // Tapping the marker shows its snippet, which is the title passed in the extras.
           Toast.makeText(BSMapView.this, 
        		   items.get(i).getSnippet(),
             Toast.LENGTH_SHORT).show();
           
           return(true);
         }
   
         @Override
         public int size() {
           return(items.size());
         }
       }

       mMapView.getOverlays().add(new SitesOverlay(getResources().getDrawable(R.drawable.marker)));
        
        mMapView.setClickable(true);
        mMapView.setBuiltInZoomControls(true);
        mMapView.setEnabled(true);
        // The map always starts at zoom level 8, whether it centres on the destination or on the
        // first fix.
        mMapView.getController().setZoom(8);
        if (destination != null){
        	mMapView.getController().animateTo(destGP);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // `enableMyLocation` here is paired with `disableMyLocation` in `onStop`.
        mMyLocationOverlay.enableMyLocation();
    }
    
    @Override
    protected void onStop() { 
        mMyLocationOverlay.disableMyLocation(); 
        super.onStop(); 
     } 
    
    /**
     * MapActivity requires this method; no route is shown.
     */
    protected boolean isRouteDisplayed() {
        return false;
    }
    
    @Override 
    public boolean onCreateOptionsMenu(Menu menu) { 
        super.onCreateOptionsMenu(menu); 
        // The item ids MYLOCATION and TARGETLOCATION are what `onOptionsItemSelected` switches on.
        menu.add(Menu.NONE, 
               MYLOCATION, 
               Menu.NONE, 
               "Где я?").setShortcut('1', 'i') 
               .setIcon(android.R.drawable.ic_menu_mylocation);
        menu.add(Menu.NONE, 
        		TARGETLOCATION, 
            Menu.NONE, 
            "Где центр Европы?").setShortcut('2', 't') 
            .setIcon(android.R.drawable.ic_menu_myplaces);
        return super.onCreateOptionsMenu(menu); 
     } 

     @Override 
     public boolean onOptionsItemSelected(MenuItem item) { 
        switch (item.getItemId()) { 
        case MYLOCATION: 
        	if (mMyLocationOverlay.getMyLocation() != null){
        		mMapView.getController().animateTo(mMyLocationOverlay.getMyLocation());
        	}else{
        		// With no fix yet, the map stays put and a toast tells the user.
        		Toast.makeText(getApplicationContext(), "Ваше текущее местоположение не доступно.", Toast.LENGTH_SHORT).show();
        	}
           return true;
        case TARGETLOCATION: 
        	// When there is no destination, this item does nothing but is still reported as
        	// handled.
        	if (destination != null){
        		mMapView.getController().animateTo(destGP);
        	}
           	return true;

        default: 
           return false; 
        } 
     } 
}
