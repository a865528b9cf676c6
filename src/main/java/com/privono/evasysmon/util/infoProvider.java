/*
 * Collects device status: battery level, temperature, voltage and charger state from battery
 * broadcasts; cell signal strength, pushed to EvaSysMon as a level; ringer volume; Wi-Fi state;
 * and storage on the data partition. init stores this object in the static inst that the static
 * getters read, registers the battery receiver and the signal listener, and gets the AudioManager;
 * dispose unregisters both. Before init, the instance-based getters log and return 0. Each
 * registration step has its own try block, so one failure leaves the other steps in place.
 */
package com.privono.evasysmon.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.privono.evasysmon.EvaSysMon;

import java.io.File;

public class infoProvider {
    public static infoProvider inst = null;
	private int plugged = 0;
	private float batteryPct = 0;
	private float batteryTemp =0;
	private int batteryVoltage = 0;
	private TelephonyManager pTel = null;
	private AudioManager pAm = null;
	private SignalStrengthListener pSignalStrengthListener = null;
	
	public Context context = null;

	/**
	 * Returns bytes on the data partition as {available, total}, each computed as block count
	 * times block size in long arithmetic; for example, 1,000,000 blocks of 4096 bytes gives
	 * 4,096,000,000.
	 */
	public static long[] getStorageUsage() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();		//bytes
		long availableBlocks = stat.getAvailableBlocks();
		long totalBlocks = stat.getBlockCount();
		
		long[] ret = new long[2];
		ret[0] = availableBlocks * blockSize;
		ret[1] = totalBlocks * blockSize;
		return ret;
	}

	/**
	 * Returns the raw EXTRA_PLUGGED value from the last battery broadcast, which is nonzero for
	 * any charger type. It stays 0 until a broadcast arrives.
	 */
	public static int getIsUSBPlugged() {
		int ret = 0;
		if(inst == null)
			Log.i("EvaSysMon", "infoProvider.instance ==null");
		else
			ret = inst.plugged;
		return ret;
	}

	/**
	 * Returns 1 when the Wi-Fi network info reports connected, otherwise 0.
	 */
	public static int getIsWifiConnected() {
		int ret = 0;
		
		if(inst == null)
			Log.i("EvaSysMon", "infoProvider.instance ==null");
		else {
			ConnectivityManager connManager = (ConnectivityManager)inst.context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mWifi.isConnected()) {
            	ret = 1;
			}
		}
		return ret;
	}

	public static float getBatteryPct() {
		float ret = 0;
		if(inst == null)
			Log.i("EvaSysMon", "infoProvider.instance ==null");
		else
			ret = inst.batteryPct;
		return ret;
	}
	
	public static float getBatteryTemp() {
		float ret = 0;
		if(inst == null)
			Log.i("EvaSysMon", "infoProvider.instance ==null");
		else
			ret = inst.batteryTemp; //returns C degree
		return ret;
	}

	public static int getBatteryVoltage() {
		int ret = 0;
		if(inst == null)
			Log.i("EvaSysMon", "infoProvider.instance ==null");
		else
			ret = inst.batteryVoltage; //returns mV
		return ret;
	}
	
	/**
	 * Current ring volume divided by its maximum; for example, 5 of 7 gives about 0.714. It
	 * returns 0 when there is no instance or no AudioManager.
	 */
	public static float getRingerVolumeScale(){
		float ret = 0;
		float currVol = 0;
		float maxVol = 0;
		if(inst == null)
			Log.i("EvaSysMon", "infoProvider.instance ==null");
		else {
			if (inst.pAm == null)
				Log.i("EvaSysMon", "AudioManager ==null");
			else {
				currVol = inst.pAm.getStreamVolume(AudioManager.STREAM_RING);
				maxVol = inst.pAm.getStreamMaxVolume(AudioManager.STREAM_RING);
				ret = currVol / maxVol;
			}
		}
		return ret;
	}
	
	public void init(Context pContext) {
		// Set first, so the static getters find this instance even if a later registration step
		// fails.
		inst = this;
		context = pContext;
		try {
			IntentFilter filter   =new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current
			// battery state right after registering.
			context.registerReceiver(mBatteryReceiver, filter);
		} catch (Exception e) {
			Log.i("EvaSysMon", e.toString());
		}
		
		try {
			pTel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			pSignalStrengthListener = new SignalStrengthListener();
			pTel.listen(pSignalStrengthListener
             ,PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		} catch (Exception e) {
			Log.i("EvaSysMon", e.toString());
		}
		
		try {
			pAm = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		} catch(Exception e) {
			Log.i("EvaSysMon", e.toString());
		}
		
	}
	
	public void dispose() {
		try {
			// Each call has its own try block, so a failed battery unregister still lets the
			// signal listener be removed.
			context.unregisterReceiver(mBatteryReceiver);
		} catch (Exception e) {
			Log.i("EvaSysMon", e.toString());
		}
		try {
			pTel.listen(pSignalStrengthListener, PhoneStateListener.LISTEN_NONE);
		} catch (Exception e) {
			Log.i("EvaSysMon", e.toString());
		}
	}
	
	private final BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {  
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
				// Float division gives a fraction, not a percent: level 45 of scale 100 gives
				// 0.45. With both extras missing, the result is NaN rather than an exception.
				batteryPct = (float)level / scale;
		
				int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
				// The extra is in tenths of a degree Celsius, so 325 becomes 32.5.
				batteryTemp = (float)temperature / 10;
					          
				batteryVoltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);

				if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {    
					// Defaults to -1 when the extra is absent, and that -1 is then stored.
					int tmp_plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
					if (tmp_plugged != plugged)
						plugged = tmp_plugged;
				}
				
		}
	};

	private class SignalStrengthListener extends PhoneStateListener{   
	      @Override
	      public void onSignalStrengthsChanged(SignalStrength signalStrength) {  
	    	  super.onSignalStrengthsChanged(signalStrength);  
	    	  
	          if(signalStrength.isGsm())  
	          {  
	        	  int signalStrengthValue = signalStrength.getGsmSignalStrength();
	        	  if (signalStrengthValue != 99) {
	        		  // Maps 0..31 to 1..7: 0 gives 1, 12 gives 3 and 31 gives 7. The unknown
	        		  // value also gives 1.
	        		  signalStrengthValue = (int)(signalStrengthValue / 5.0f) + 1; //0~31, 99 = unknown
	        	  	}
	        	  	else {
	        	  		signalStrengthValue = 1;
	        	  	}
	        	  
	        	  EvaSysMon.setupSignalStrangthLevel(signalStrengthValue);
	          
	          }else{  
	        	  	int snr = signalStrength.getEvdoSnr();
	        	  	int cdmaDbm = signalStrength.getCdmaDbm();
	        	  	int cdmaEcio = signalStrength.getCdmaEcio();
	        	  	int level = 0;        	  	
	        	  	// When the EVDO SNR is -1, the level comes from CDMA dBm and Ec/Io, each rated
	        	  	// 0..4, keeping the weaker. Otherwise the SNR alone picks the level, and
	        	  	// values outside 1..8 leave it at 0.
	        	  	if (snr == -1) {
		        	  	int levelDbm;
		        	  	int levelEcio;

		                if (cdmaDbm >= -75) levelDbm = 4;
		                else if (cdmaDbm >= -85) levelDbm = 3;
		                else if (cdmaDbm >= -95) levelDbm = 2;
		                else if (cdmaDbm >= -100) levelDbm = 1;
		                else levelDbm = 0;

		                // Ec/Io are in dB*10
		                if (cdmaEcio >= -90) levelEcio = 4;
		                else if (cdmaEcio >= -110) levelEcio = 3;
		                else if (cdmaEcio >= -130) levelEcio = 2;
		                else if (cdmaEcio >= -150) levelEcio = 1;
		                else levelEcio = 0;
		                
		                // For example, -80 dBm rates 3 and an Ec/Io of -120 rates 2, so the level
		                // is 2.
		                level = (levelDbm < levelEcio) ? levelDbm : levelEcio;
	        	  	}
	        	  	else {
	        	  		     if (snr == 7 || snr == 8) level = 4;
                		else if (snr == 5 || snr == 6) level = 3;
               			else if (snr == 3 || snr == 4) level = 2;
               			else if (snr == 1 || snr == 2) level = 1;
	              }
        	  
        	  	// Scales 0..4 to 0..7 with truncation: 4 gives 7, 3 gives 5, 2 gives 3, 1 gives 1
        	  	// and 0 gives 0.
        	  	EvaSysMon.setupSignalStrangthLevel( (int)(level * 7f / 4f) );
          
          }  
      }  
  }
}
