/*
 * Draws a small fixed-size widget that shows the distance from the last known position to `target`
 * and a triangular arrow turned toward it. The position and orientation come from the static
 * fields that LocationUpdater keeps up to date. LocationUpdater invalidates the enclosing view
 * group on each update, which makes this view redraw. The text is drawn before the canvas is
 * rotated, so only the arrow turns.
 */
package info.garmerex.belradio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.location.Location;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class BSCompassView extends View{
	/**
	 * Sizes are given in density-independent units and scaled by screen density; at density 2 the
	 * view is 144 by 96 pixels and `radius` is 10.
	 */
	final float scale = this.getContext().getResources().getDisplayMetrics().density;
	final int width = (int) (72*scale); // Width of compass icon in pixels
	final int height = (int) (48*scale); // Height of compass icon in pixels
	final DisplayMetrics metrics = getResources().getDisplayMetrics();
	final int radius = (int) (5*scale); // Radius of compass arrow circle
	public Location target = new Location("gps");
	private Path arrow = new Path();
    private Paint brush;

    public BSCompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
 
        arrow = new Path();
        // The triangle is centred on the origin with its tip at (0, -2r), pointing up, so rotating
        // the canvas about the origin turns the arrow about its middle.
        arrow.moveTo(-radius,radius*2);
        arrow.lineTo(0,-radius*2);
        arrow.lineTo(radius,radius*2);
        arrow.close();

        brush = new Paint();
        brush.setAntiAlias(true);
        brush.setColor(Color.WHITE);
        brush.setStyle(Paint.Style.FILL);
        brush.setTextSize(10.0f);
    }
    
    @Override
    protected void onDetachedFromWindow(){
    	
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	// translate canvas to the middle
        canvas.translate((radius*2)+2, height/2);
        // write the distance to the target
        if ((LocationUpdater.currentLocation != null) && (this.target != null)) {
            int distance = Math.round(LocationUpdater.currentLocation.distanceTo(this.target));
            if (distance > 1000){
            	// Distances over 1000 m are shown in km with one decimal: 12345 → 12345/100 =
            	// 123.45 → rounds to 123 → /10 = 12.3. Exactly 1000 still shows as metres.
            	String lenstr = String.valueOf(Math.round(distance/100F)/10F)+"км";
            	canvas.drawText(lenstr, radius*2+5 , radius, brush);
            }else{
            	String lenstr = String.valueOf(distance)+"м";
            	canvas.drawText(lenstr, radius*2+5 , radius, brush);
            }
        }else{
        	canvas.drawText("---", radius*2+5 , radius, brush);
        }
    	// rotate canvas
    	if ((LocationUpdater.compassData != null) && (LocationUpdater.compassData.length >= 3) && (this.target != null) && (LocationUpdater.currentLocation != null)){
            // The bearing to the target minus the device azimuth gives the angle relative to where
            // the phone points; bearing 90 and azimuth 30 turn the arrow 60° clockwise. With no
            // sensor data the arrow stays pointing up.
            canvas.rotate(LocationUpdater.currentLocation.bearingTo(this.target)-LocationUpdater.compassData[0]);   		
    	}
    	// draw the arrow
        canvas.drawPath(arrow, brush);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      // The parent's constraints are ignored; the view always reports its fixed dp-based size.
      setMeasuredDimension(width,height);
   }
}
