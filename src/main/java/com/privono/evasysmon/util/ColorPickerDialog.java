/*
 * Shows a dialog in which the user picks colors for three targets chosen by radio buttons: type 0
 * (front), 1 (rear) and 2 (indicator). ColorPickerView measures itself and, on its first draw,
 * builds a rainbow hue row and a cached white-to-hue-to-black bitmap. On each touch inside that
 * band it redraws, reads the touched pixel and sends it straight to the matching EvaSysMon native
 * setter, so colors change live. The constructor snapshots all nine current components into static
 * arrays; Cancel writes that snapshot back, OK persists the live native values, and Default only
 * sets fixed native values.
 */
package com.privono.evasysmon.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.privono.evasysmon.EvaSysMon;
import com.privono.evasysmon.R;

public class ColorPickerDialog extends Dialog {
 
	/**
	 * Shared by the dialog and its nested view: the radio listener writes it, and onDraw reads it
	 * to choose which native setter gets the touched color. Every constructor call resets it to 0.
	 */
	private static int selectedColorType = 0;  // FrontColor=0, RearColor=1, IndicatorColor=2
	/**
	 * Snapshot of the three components of each target, taken in the constructor and read back only
	 * by Cancel. Being static, constructing another dialog replaces the snapshot held for an open
	 * one.
	 */
	private static int[] tmpFHex = new int[3];
	private static int[] tmpRHex = new int[3];
	private static int[] tmpIndicator = new int[3];
	
    /**
     * Callback type; onCreate passes the view a wrapper that forwards with the dialog's key and
     * then dismisses.
     */
    public interface OnColorChangedListener {
        void colorChanged(String key, int color);
    }
    
    private OnColorChangedListener mListener = null;
    private Context tmpContext = null;
    private String mKey;
    private int mInitialColor;
    private int mDefaultColor;
 
    /**
     * Touch-driven color field. onMeasure must run before onDraw, since the hue row and the bitmap
     * are sized from exactlyWidth. Both caches are built once while null and are not rebuilt if
     * the view is later measured at another size.
     */
    private static class ColorPickerView extends View {
        private Paint mPaint;
        private float mCurrentHue = 0.0f;
        /**
         * Touched point in view coordinates. A 0 on either axis counts as no selection, and the
         * radio listener sets both to 0 to clear it.
         */
        public int mCurrentX = 0, mCurrentY = 0;
        private int [] mHueBarColors = null;
        private int [] mMainColors = new int [65536];
        Bitmap mCacheBitmap = null;
        private OnColorChangedListener mListener = null;
        /**
         * Set by every onMeasure call and used for the cache sizes, the band's vertical offset and
         * the touch bounds.
         */
        private int exactlyWidth = 0, exactlyHeight = 0;
        private int mDefaultColor;
        private int mCurrentColor;
       
        /*  constructor */
        ColorPickerView(Context c, OnColorChangedListener l, int color, int defaultColor) {
            super(c);
            mListener = l;
            mDefaultColor = defaultColor;

            // Initialize the Paint
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setTextSize(12);
        }
 
        @Override 
        protected void onDraw(Canvas canvas) {
        	// init mHueBarColors
            if (mHueBarColors == null){
            	Log.i("Eva", "color picker : generate colors...");
            	mHueBarColors = new int [exactlyWidth];

            	// rainbow hue bar spread over the whole view width, in six equal segments
            	int segmentWidth = exactlyWidth / 6;
            	int offset;
            	// The segments run red to magenta to blue to cyan to green to yellow and back to
            	// red. At i = 300 with segmentWidth = 200, the offset is 100, so red = 255 * 100 / 200 = 127
            	// and the color is (127, 0, 255).
            	for(int i=0; i<exactlyWidth; i++){
            		if(i>=0 && i< segmentWidth){
            			mHueBarColors[i] = Color.rgb(255, 0, (int)(255f* ((float) i / segmentWidth)) );
            		}else if(i>=segmentWidth && i<segmentWidth*2){
            			offset = i-(segmentWidth);
            			mHueBarColors[i] = Color.rgb((int)(255f * (segmentWidth-offset)/segmentWidth), 0, 255);
            		}else if(i>=segmentWidth*2 && i<segmentWidth*3){
            			offset = i-(segmentWidth*2);
            			mHueBarColors[i] = Color.rgb(0, (int)(255f * ((float) offset / segmentWidth)), 255);
            		}else if(i>=segmentWidth*3 && i<segmentWidth*4){
            			offset = i-(segmentWidth*3);
            			mHueBarColors[i] = Color.rgb(0, 255, (int)(255f * (segmentWidth-offset)/segmentWidth));
            		}else if(i>=segmentWidth*4 && i<segmentWidth*5){
            			offset = i-(segmentWidth*4);
            			mHueBarColors[i] = Color.rgb((int)(255f * ((float) offset / segmentWidth)), 255, 0);
            		}else{
            			offset = i-(segmentWidth*5);
            			mHueBarColors[i] = Color.rgb(255, (int)(255f * (segmentWidth-offset)/segmentWidth), 0);
            		}
            	}
            }
            
            // init mCacheBitmap
            if (mCacheBitmap == null){
            	Log.i("Eva", "Color picker : create mCacheBitmap...");
            	// The band is always 300 px tall, matching desiredHeight in onMeasure. It is
            	// filled one column at a time, each column being a three-stop vertical gradient
            	// for that column's hue.
            	mCacheBitmap = Bitmap.createBitmap(exactlyWidth, 300, Bitmap.Config.ARGB_8888);
            	Canvas mCanvas = new Canvas(mCacheBitmap);

            	for (int x = 0; x < exactlyWidth; x ++ ){
                  // vertical gradient: white -> hue -> black
                  int[] colors = new int[3];
                  colors[1]=mHueBarColors[x];
                  colors[0]=Color.WHITE;
                  colors[2]=Color.BLACK;
                  
                  // With null positions the three stops are evenly spaced. White is at the top of
                  // the band, the pure hue is at its middle (150 px down) and black is at the
                  // bottom. The bitmap holds the band alone; onDraw places it at exactlyHeight-300.
                  Shader gradient = new LinearGradient(0, 0, 0, 300, colors, null, android.graphics.Shader.TileMode.CLAMP);
                  
                  mPaint.setShader(gradient);
                  mCanvas.drawLine(x, 0, x, 300, mPaint);
            	}
          
            	// Clears the shader so that the later ring drawing with mPaint uses a plain color.
            	mPaint.setShader(null);
            	mCanvas.drawBitmap(mCacheBitmap, 0, 0, new Paint());
            }

            // Bottom-aligns the band: with a measured height of 300 the offset is 0, and
            // onTouchEvent accepts y only inside this same range.
            canvas.drawBitmap(mCacheBitmap, 0, exactlyHeight-300, new Paint());
            
            // Runs on every redraw that has a selection, so the touched color is sent to native
            // code each time the view is drawn, not only when the finger moves.
            if(mCurrentX!=0 && mCurrentY!=0){
                // mark the selected point and apply its color
        		int color = mCacheBitmap.getPixel(mCurrentX, mCurrentY-(exactlyHeight-300));
        	    mPaint.setStyle(Paint.Style.STROKE);
        		
        	    mPaint.setStrokeWidth(3);
        		// Inverse of the picked color, so the ring stays visible against it: picking (255,
        		// 0, 0) draws a (0, 255, 255) ring of radius 25.
        		mPaint.setColor(Color.rgb(255 - Color.red(color), 255 - Color.green(color), 255 - Color.blue(color)));
        		canvas.drawCircle(mCurrentX, mCurrentY, 25,mPaint);
        		// Types 0, 1 and 2 go to the front, rear and indicator setters; any other value
        		// only draws the ring.
        		if(ColorPickerDialog.selectedColorType == 0){
        			EvaSysMon.nativeSetFrontHexColor(Color.red(color), Color.green(color), Color.blue(color));
        		} else if(ColorPickerDialog.selectedColorType == 1) {
        			EvaSysMon.nativeSetRearHexColor(Color.red(color), Color.green(color), Color.blue(color));
        		} else if(ColorPickerDialog.selectedColorType == 2) {
        			EvaSysMon.nativeSetIndicatorColor(Color.red(color), Color.green(color), Color.blue(color));
        		}
        		
            }
            
        }
       
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {	
			// Fallback size used when the parent sets no limit; the height matches the 300 px
			// bitmap band.
			int desiredWidth = 2048;
			int desiredHeight = 300;

			int widthMode = MeasureSpec.getMode(widthMeasureSpec);
			int widthSize = MeasureSpec.getSize(widthMeasureSpec);
			int heightMode = MeasureSpec.getMode(heightMeasureSpec);
			int heightSize = MeasureSpec.getSize(heightMeasureSpec);

			int width = desiredWidth;
			switch (widthMode) {
			case MeasureSpec.EXACTLY:
				width = widthSize;
				Log.i("Eva", "MeasureWidth, mode = MeasureSpec.EXACTLY (Must be this size), width =" + width);
				break;
			case MeasureSpec.AT_MOST:
				// AT_MOST keeps the desired size unless the parent offers less; for example,
				// min(2048, 1080) gives 1080.
				width = Math.min(desiredWidth, widthSize);
				Log.i("Eva", "MeasureWidth, mode = MeasureSpec.AT_MOST (Can't be bigger than...), width =" + width + ", min of (" + desiredWidth + ", " + widthSize + ")");
				break;
			case MeasureSpec.UNSPECIFIED:
			default:
				width = desiredWidth;
				Log.i("Eva", "MeasureWidth, mode = ...(Be whatever you want), width =" + width);
				break;
			}

			int height = desiredHeight;
			switch (heightMode) {
			case MeasureSpec.EXACTLY:
				height = heightSize;
				Log.i("Eva", "MeasureHeight, mode = MeasureSpec.EXACTLY (Must be this size), height =" + height);
				break;
			case MeasureSpec.AT_MOST:
				height = Math.min(desiredHeight, heightSize);
				Log.i("Eva", "MeasureHeight, mode = MeasureSpec.AT_MOST (Can't be bigger than...), height =" + height + ", min of (" + desiredHeight + ", " + heightSize + ")");
				break;
			case MeasureSpec.UNSPECIFIED:
			default:
				height = desiredHeight;
				Log.i("Eva", "MeasureHeight, mode = ...(Be whatever you want), height =" + height);
				break;
			}

			Log.i("Eva", "setMeasuredDimension(" + width +", " + height+")");
			setMeasuredDimension(width, height);
			
			// Saved for onDraw and onTouchEvent, which cannot see the measure specs.
			exactlyWidth = width;
			exactlyHeight = height;
        }
 
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Handles presses and drags only. Other actions, such as ACTION_UP, are ignored but
            // still consumed by returning true.
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            	float x = event.getX();
            	float y = event.getY();

    			// Accepts only points strictly inside the band. It skips the redraw when the
    			// integer point is unchanged, so a drag within one pixel posts no new draw.
    			if(((int)x != mCurrentX || (int)y != mCurrentY) && (x>0 && x<exactlyWidth && y>exactlyHeight-300 && y<exactlyHeight)){
    				mCurrentX = (int)x;
    				mCurrentY = (int)y;
    				// Schedules onDraw, which both draws the ring and applies the color.
    				postInvalidate();
    			}
            	
            }
            // Returning true for ACTION_DOWN keeps the MOVE events of the same gesture coming to
            // this view.
            return true;
        }
        
        
    }
   
    
    /* Constructor */
    public ColorPickerDialog(Context context, OnColorChangedListener listener, String key, int initialColor, int defaultColor) {
        super(context);
       
        
        tmpContext = context;
        mListener = listener;
        mKey = key;
        mInitialColor = initialColor;
        mDefaultColor = defaultColor;
        
        // Each new dialog starts on the front target. It then reads nine values as
        // nativeGetColorByOptions(type, index), for types 0..2 and indexes 0..2, into the snapshot
        // arrays that Cancel restores.
        ColorPickerDialog.selectedColorType = 0;
        for(int i=0; i<3; i++)
        	ColorPickerDialog.tmpFHex[i] = EvaSysMon.nativeGetColorByOptions(0, i);
        for(int i=0; i<3; i++)
        	ColorPickerDialog.tmpRHex[i] = EvaSysMon.nativeGetColorByOptions(1, i);
        for(int i=0; i<3; i++)
        	ColorPickerDialog.tmpIndicator[i] = EvaSysMon.nativeGetColorByOptions(2, i);
    }
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        // Wraps the caller's listener so that it always receives this dialog's key, then closes
        // the dialog after the call.
        OnColorChangedListener l = new OnColorChangedListener() {
            public void colorChanged(String key, int color) {
                if (mListener != null) {
                	mListener.colorChanged(mKey, color);
                }
                dismiss();
            }
        };
       
        // final so the radio listener can reset the current selection
        final ColorPickerView vv = new ColorPickerView(getContext(), l, mInitialColor, mDefaultColor);
        
        // Stacks the radio tabs, the color view and the button row vertically, in that order.
        LinearLayout ll = new LinearLayout(tmpContext);
        ll.setOrientation(LinearLayout.VERTICAL);
        
        LayoutInflater inflater = (LayoutInflater) tmpContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.radiotabs, null);
        RadioGroup radioGroup = v.findViewById(R.id.radioSex);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
    		// Each recognised radio id sets the target type and clears the selection, so the newly
    		// chosen target changes only on the next touch. The previous target keeps its live
    		// color.
    		public void onCheckedChanged(RadioGroup group, int checkedId) {
    			if(checkedId == R.id.radioMale){
    				Log.i("Eva", "radio on clicked, id=FrontHex");
    				ColorPickerDialog.selectedColorType = 0;
    				vv.mCurrentX = 0;
    				vv.mCurrentY = 0;
    				vv.postInvalidate();
    			}else if(checkedId == R.id.radioFemale){
    				Log.i("Eva", "radio on clicked, id=RearHex");
    				ColorPickerDialog.selectedColorType = 1;
    				vv.mCurrentX = 0;
    				vv.mCurrentY = 0;
    				vv.postInvalidate();
    			}else if(checkedId == R.id.radioFemale2){
    				Log.i("Eva", "radio on clicked, id=IndicatorHex");
    				ColorPickerDialog.selectedColorType = 2;
    				vv.mCurrentX = 0;
    				vv.mCurrentY = 0;
    				vv.postInvalidate();
    			}
    		}
    	});
        ll.addView(v);
        ll.addView(vv);
        
        View vb = inflater.inflate(R.layout.pickcolorbuttons, null);

        Button okbutton = vb.findViewById(R.id.okButton);
        okbutton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		//to OK, overwrite all 9 colors in system settings
        		EvaSysMon.saveColorByOptions(0, 0, EvaSysMon.nativeGetColorByOptions(0, 0));
        		EvaSysMon.saveColorByOptions(0, 1, EvaSysMon.nativeGetColorByOptions(0, 1));
        		EvaSysMon.saveColorByOptions(0, 2, EvaSysMon.nativeGetColorByOptions(0, 2));
        		EvaSysMon.saveColorByOptions(1, 0, EvaSysMon.nativeGetColorByOptions(1, 0));
        		EvaSysMon.saveColorByOptions(1, 1, EvaSysMon.nativeGetColorByOptions(1, 1));
        		EvaSysMon.saveColorByOptions(1, 2, EvaSysMon.nativeGetColorByOptions(1, 2));
        		EvaSysMon.saveColorByOptions(2, 0, EvaSysMon.nativeGetColorByOptions(2, 0));
        		EvaSysMon.saveColorByOptions(2, 1, EvaSysMon.nativeGetColorByOptions(2, 1));
        		EvaSysMon.saveColorByOptions(2, 2, EvaSysMon.nativeGetColorByOptions(2, 2));
        		// After closing, clears both EvaSysMon showing flags and opens the orientation
        		// dialog with argument 0; Cancel ends the same way.
        		ColorPickerDialog.this.dismiss();
        		EvaSysMon.colorpickerShowing = false;
        		EvaSysMon.dialogShowing = false;

	    		EvaSysMon.showSelectOrientationDialog(0);
        	}
        });
        Button cancelbutton = vb.findViewById(R.id.cancelButton);
        cancelbutton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		//restore the colors saved when the dialog was opened
        		EvaSysMon.nativeSetFrontHexColor(ColorPickerDialog.tmpFHex[0], ColorPickerDialog.tmpFHex[1], ColorPickerDialog.tmpFHex[2]);
        		EvaSysMon.nativeSetRearHexColor(ColorPickerDialog.tmpRHex[0], ColorPickerDialog.tmpRHex[1], ColorPickerDialog.tmpRHex[2]);
        		EvaSysMon.nativeSetIndicatorColor(ColorPickerDialog.tmpIndicator[0], ColorPickerDialog.tmpIndicator[1], ColorPickerDialog.tmpIndicator[2]);
        		ColorPickerDialog.this.dismiss();
        		EvaSysMon.colorpickerShowing = false;
        		EvaSysMon.dialogShowing = false;
        		
				EvaSysMon.showSelectOrientationDialog(0);
        	}
        });
        Button defaultbutton = vb.findViewById(R.id.defaultButton);
        defaultbutton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		//for Native to control
        		//use default values, not restore now colors
        		EvaSysMon.nativeSetFrontHexColor(255, 0, 0);
        		EvaSysMon.nativeSetRearHexColor(255, 0, 0);
        		EvaSysMon.nativeSetIndicatorColor(255, 166, 166);
        	}
        });
        
        ll.addView(vb);

        setContentView(ll);
    }
    
}
