/*
 * Hosts a native renderer on a Cocos2dx activity, loading the "game" library and passing saved
 * colours and display settings to it during onCreate. onCreate stores the activity in the static
 * inst, and the static helpers here return defaults or do nothing while inst is null. A license
 * check is posted on a Handler at start. The inner callback reposts it with a growing delay after
 * a retry or failure, until onDestroy clears the Handler. A settings dialog toggles orientation
 * and opens a colour picker, saving choices to the "Preference" shared preferences under keys that
 * getSavedOrientation and getSavedColorByOptions read back.
 */
package com.privono.evasysmon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.TwoLineListItem;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.privono.evasysmon.util.ColorPickerDialog;
import com.privono.evasysmon.util.infoProvider;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.cocos2dx.lib.Cocos2dxActivity;

public class EvaSysMon extends Cocos2dxActivity{

	/**
	 * Handler bound to the thread that runs onCreate. onDestroy sets it to null, and the license
	 * callback takes a null Handler as the signal to stop retrying.
	 */
	private Handler 									ph_lc = null;
	/**
	 * Count of retry or failure results so far. The next check is posted after this many seconds,
	 * so delays grow as 1 s, 2 s, 3 s and so on.
	 */
	private int                                         ph_lc_interval = 0;
	/**
	 * Reposting stops once the counter reaches this limit. The last repost happens when the
	 * counter becomes 1799, with a 1799-second delay.
	 */
	private int                                         ph_lc_limit_times = 1800;
	private LicenseChecker 								mChecker = null;
	private infoProvider 								pip; 
	/**
	 * Posted by onCreate and by the callback, and does nothing if the checker was never created.
	 */
	private Runnable myLicenseCheckTask = new Runnable(){	
		public void run() {	
			if(null != mChecker)
				mChecker.checkAccess(new MyLicenseCheckerCallback());
		   }
    };

	static {
	    // Must run before any native method in this class is called, since their bodies come from
	    // this library.
	    System.loadLibrary("game");
	}
	
    /**
     * Set in onCreate and never cleared in this class.
     */
    public static EvaSysMon 							inst = null;
	/**
	 * Blocks a second settings dialog from opening. Only the dialog's OK button clears it.
	 */
	public static boolean 								dialogShowing = false;
	/**
	 * Set when the colour picker opens, so repeated taps on the colour row open no second picker.
	 */
	public static boolean 								colorpickerShowing = false;
	private static CharSequence[] 						_options = { "Landscape", "Portrait" };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		Log.i("EvaSysMon", "onCreate called");
    	super.onCreate(savedInstanceState);
		inst = this;
		setupOffsetX(0.5f);
		
		// Saved colours are read before the native setters are called. Types 0, 1 and 2 are front,
		// rear and indicator, and indices 0, 1 and 2 are red, green and blue, matching the labels
		// in the settings dialog.
		nativeSetFrontHexColor(getSavedColorByOptions(0,0), 
							   getSavedColorByOptions(0,1), 
				               getSavedColorByOptions(0,2)
				              );
		nativeSetRearHexColor(getSavedColorByOptions(1,0), 
				                getSavedColorByOptions(1,1), 
				                getSavedColorByOptions(1,2)
				              );
		nativeSetIndicatorColor(getSavedColorByOptions(2,0), 
				                  getSavedColorByOptions(2,1), 
				                  getSavedColorByOptions(2,2)
				              );
	
		// The provider is given this activity here and disposed in onDestroy.
		pip = new infoProvider();
	    pip.init(this);
		
		int disp_w = 720;
		int disp_h = 1184;
		// The same fixed size is passed whatever the real screen size is.
		setupDesiredWallapperSize(disp_w, disp_h);
		
		// obfuscator salt placeholder
		mChecker = new LicenseChecker( this, new ServerManagedPolicy(this,
					   new AESObfuscator(new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, getPackageName(), Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
	            ));
		
	    // Posting from onCreate means the first check runs once the main loop takes the message,
	    // after onCreate returns.
	    ph_lc = new Handler();
	    ph_lc.post(myLicenseCheckTask);
    }
    
    @Override
    protected void onDestroy(){
    	super.onDestroy();
		Log.i("EvaSysMon", "onDestroy called");
		// Removing pending checks and nulling the Handler together end the retry loop. Any
		// callback that arrives later sees ph_lc == null and returns.
		if(null != ph_lc)
			ph_lc.removeCallbacks(myLicenseCheckTask);
		ph_lc = null;
		if(null != pip)
			pip.dispose();	
		pip = null;
    }
    
    /**
     * Each result is reported to the native side and may schedule another check. All three
     * outcomes share one counter, so the delay keeps growing across mixed results.
     */
    private class MyLicenseCheckerCallback implements LicenseCheckerCallback{
		@Override
		public void allow(int policyReason) {
			// The short form forwards with empty signed data and signature.
			allow(policyReason, "", "");
		}
		@Override
		public void allow(int policyReason, final String signedData, final String signature) {
			if ( isFinishing() || ph_lc == null){
				return;
			}else{
				EvaSysMon.nativeLicenseCheckPassed(true, signedData, signature);
				// Only RETRY reschedules, and any other allow reason ends the loop after reporting
				// success. Example: a first RETRY shows the toast, moves the counter from 0 to 1,
				// and posts the next check 1 s later.
				switch(policyReason){				
					case Policy.RETRY:
					     if(ph_lc_interval == 0)
					    	 Toast.makeText(inst, "Failed to Verify License via GooglePlay Server !\nPlease check network and try again later...", Toast.LENGTH_LONG).show();
					     else
					    	 Log.i("Eva", "check License, ph_lc_interval ="+ph_lc_interval);
					     ph_lc_interval++;
					     if(ph_lc_interval < ph_lc_limit_times)
					    	 ph_lc.postDelayed(myLicenseCheckTask, ph_lc_interval*1000);
					     break;
				}					
			}
		}
		@Override
		public void dontAllow(int policyReason) {
			if ( isFinishing() || ph_lc == null){
				return;
			}else{
				// A denial is reported and then retried on the same schedule, so a later check can
				// still pass.
				EvaSysMon.nativeLicenseCheckPassed(false, "", "");
			
				if(ph_lc_interval == 0)
					Toast.makeText(inst, "Failed to Verify License -0\nPlease check network and try again later...", Toast.LENGTH_LONG).show();
				else
					Log.i("Eva", "check License, ph_lc_interval ="+ph_lc_interval);
				ph_lc_interval++;
				
				if(ph_lc_interval < ph_lc_limit_times)
				ph_lc.postDelayed(myLicenseCheckTask, ph_lc_interval*1000);	
			
			}
		}
		@Override
		public void applicationError(int errorCode) {
			if ( isFinishing() || ph_lc == null){
				return;
			}else{
				// Handled like dontAllow: report failure, show the toast only on the first
				// attempt, then repost.
				EvaSysMon.nativeLicenseCheckPassed(false, "", "");
				
				if(ph_lc_interval == 0)
					Toast.makeText(inst, "Failed to Verify License -1\nPlease check network and try again later...", Toast.LENGTH_LONG).show();
				else
					Log.i("Eva", "check License, ph_lc_interval ="+ph_lc_interval);
				ph_lc_interval++;
				
				if(ph_lc_interval < ph_lc_limit_times)
			       ph_lc.postDelayed(myLicenseCheckTask, ph_lc_interval*1000);	
		
			}
		}	
    }

	/**
	 * The argument is ignored, and the task is sent to the back without finishing the activity.
	 */
	public static void moveTaskToBack(final int dummy) {
		if (inst != null)
			inst.moveTaskToBack(true);
	}
	
	public static void showSelectOrientationDialog(final int dummy) {
		if (inst != null && !dialogShowing) {
			// The flag is set before posting to the UI thread, so a second call made before the
			// dialog appears is also rejected.
			dialogShowing = true;
			inst.runOnUiThread(new Runnable() {
				public void run() {
					final ListView lv = new ListView(inst);
					final ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>(2);
					// Orientation 0 is shown as Landscape and any other value as Portrait.
					if (nativeGetOrientation() == 0) {
						list.add(new BasicNameValuePair("Toggle Orientation", "Current selected orientation :\nLandscape Mode\n"));
					} else
					{
						list.add(new BasicNameValuePair("Toggle Orientation", "Current selected orientation :\nPortrait Mode\n"));
					}
					
					// Colour values come from the native side when the dialog is built, so the
					// text shows native state rather than stored preferences.
					list.add(new BasicNameValuePair("Pick Color ...", "Front hex color :"
							                                          +"\nRed "
							                                          +nativeGetColorByOptions(0,0)
							                                          +", Green "
							                                          +nativeGetColorByOptions(0,1)
							                                          +", Blue "
							                                          +nativeGetColorByOptions(0,2)
							                                          +"\nRear hex color :"
							                                          +"\nRed " 
							                                          +nativeGetColorByOptions(1,0)
							                                          +", Green "
							                                          +nativeGetColorByOptions(1,1)
							                                          +", Blue "
							                                          +nativeGetColorByOptions(1,2)
							                                          +"\nIndicator hex color :"
							                                          +"\nRed "
							                                          +nativeGetColorByOptions(2,0)
							                                          +", Green "
							                                          +nativeGetColorByOptions(2,1)
							                                          +", Blue "
							                                          +nativeGetColorByOptions(2,2)
							                                          +"\n"
					));
					
					// Rows are filled from the captured list. Replacing a list entry and then
					// calling notifyDataSetChanged therefore updates the shown text.
					lv.setAdapter(new ArrayAdapter<BasicNameValuePair>(inst, android.R.layout.simple_list_item_2, list) {
						public View getView(int position, View convertView, ViewGroup parent) {
							TwoLineListItem row;
							if (convertView == null) {
								LayoutInflater inflater = (LayoutInflater) inst.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								row = (TwoLineListItem) inflater.inflate(android.R.layout.simple_list_item_2, null);
							} else {
								row = (TwoLineListItem) convertView;
							}
							BasicNameValuePair data = list.get(position);
							row.getText1().setText(data.getName());
							row.getText2().setText(data.getValue());
							return row;
						}
					});
					lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					AlertDialog.Builder alert = new AlertDialog.Builder(inst);
					alert.setTitle("Settings");
					alert.setView(lv);
					// The dialog can't be cancelled, so OK is the normal way to close it and reset
					// dialogShowing.
					alert.setCancelable(false);
					alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {	
						public void onClick(DialogInterface dialog, int which) {
							dialogShowing = false;
						}
					});
					final AlertDialog dlg = alert.create();
					lv.setOnItemClickListener(new OnItemClickListener() {	
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// Row 0 flips between 0 and 1 and updates the native value, the row
							// text and the saved value together. For example, 0 becomes 1 and the
							// row then reads Portrait Mode.
							if (position == 0) {
								int val = nativeGetOrientation();
								if (val == 0) {
									val = 1;
									list.set(0, new BasicNameValuePair("Toggle Orientation", "Current selected orientation :\nPortrait Mode\n"));
									nativeSetOrientation(val);
								} else 
								{
									val = 0;
									list.set(0, new BasicNameValuePair("Toggle Orientation", "Current selected orientation :\nLandscape Mode\n"));
									nativeSetOrientation(val);
								}
								
								// Saved under the key that getSavedOrientation reads. commit
								// writes synchronously.
								SharedPreferences settings = inst.getSharedPreferences("Preference", Context.MODE_PRIVATE);
								settings.edit().putInt("orientation", val).commit();
								((ArrayAdapter<?>) lv.getAdapter()).notifyDataSetChanged();
							}else if (position == 1) {
								
								if(!colorpickerShowing){
					                  
									colorpickerShowing = true;
									// The settings dialog is dismissed before the picker is shown.
									dlg.dismiss();
									
									ColorPickerDialog pp = new ColorPickerDialog(inst, null, "", 0, 0);
									// Window features must be requested before content is added,
									// so this call has to come before show().
									pp.requestWindowFeature(Window.FEATURE_NO_TITLE);
									pp.setCancelable(false);
									pp.show();
	    
									// Once the picker is shown, its window is moved to the bottom
									// and the dimming behind it is cleared, so the view above
									// stays visible.
									Window w = pp.getWindow();
									WindowManager.LayoutParams wlp = w.getAttributes();							
									wlp.gravity = Gravity.BOTTOM;
									wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
									w.setAttributes(wlp);
								}
			                   
							}
						}
					});
					dlg.show();
				}
			});
		}
	}
	
	/**
	 * Returns -1 when there is no activity, otherwise the saved value, or 1 (portrait) if nothing
	 * is saved.
	 */
	public static int getSavedOrientation() {
		if (inst == null)
			return -1;
		SharedPreferences settings = inst.getSharedPreferences("Preference", Context.MODE_PRIVATE);
		if (settings.contains("orientation")) {
			return settings.getInt("orientation", 1);
		}
		return 1;
	}
	
	/**
	 * Reads one channel from the key color_<type>_<channel>. For example, (2,1) with nothing saved
	 * returns 166 from the indicator default. The result is 0 when there is no activity or the
	 * type is not 0 to 2. With nothing saved, a channel outside 0 to 2 indexes past the default
	 * array and throws.
	 */
	public static int getSavedColorByOptions(final int nType, final int nColor) {
		int i = 0;
		if (inst != null) {
			SharedPreferences settings = inst.getSharedPreferences("Preference", Context.MODE_PRIVATE);
			String nStr = "color_"+nType+"_"+nColor;
			if (settings.contains(nStr)) {
				i = settings.getInt(nStr, 1);
			}
			else
			{
				// default colors when nothing is saved yet
				int [] init_color = null;
				if(nType == 0)
				{
					init_color = new int[] {255, 0, 0};
				}
				else if(nType == 1)
				{
					init_color = new int[] {255, 0, 0};
				}
				else if(nType == 2) //indicator color
				{
					init_color = new int[] {255, 166, 166};
				}
				if (init_color != null)
					i = init_color[nColor];
			}	
		}
		return i;
	}
	
	/**
	 * Uses the same key form as the reader and commits before returning. Nothing is written while
	 * inst is null.
	 */
	public static void saveColorByOptions(final int nType, final int nColor, final int val) {
		if (inst != null) {
			SharedPreferences settings = inst.getSharedPreferences("Preference", Context.MODE_PRIVATE);
			String nStr = "color_"+nType+"_"+nColor;
			settings.edit().putInt(nStr, val).commit();
		}
	}
	
	/**
	 * These bodies live in the library loaded in the static block.
	 */
	public static native void nativeEnd();
	public static native void nativeInit(int pixel_w, int pixel_h);
	public static native void nativeRender();
	public static native void nativeResetHexsAnimation();
	
	public static native void nativeRenderToTexture();
	public static native void nativeAttachEGLImageKHR();
	public static native void nativeDestroyEGLImageKHR();
	
	public static native void nativeOnPause();
	public static native void nativeOnResume();
	public static native void nativeSetPowerSaveMode(final boolean mode);
	
	public static native int  nativeGetOrientation();
	public static native void nativeSetOrientation(final int orientation);
	
	public static native void nativeSetFrontHexColor(final int hex_r, final int hex_g, final int hex_b);
	public static native void nativeSetRearHexColor(final int hex_r, final int hex_g, final int hex_b);
	public static native void nativeSetIndicatorColor(final int hex_r, final int hex_g, final int hex_b);
	public static native int  nativeGetColorByOptions(final int nType, final int nColor);
	
	public static native void setupDispMode(final int mode);
	public static native void setupSignalStrangthLevel(final int strength);	
	public static native void setupDesiredWallapperSize(final float w, final float h);
	public static native void setupOffsetX(final float offset_x);
	
	public static native void nativeSetDesignResolution(int width, int height);
	
	/**
	 * The license callback calls this with true and the signed data and signature, or with false
	 * and empty strings.
	 */
	public static native void nativeLicenseCheckPassed(final boolean passed, final String signedData, final String signature);
    
}
