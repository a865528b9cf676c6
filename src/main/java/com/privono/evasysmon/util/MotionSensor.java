/*
 * Keeps a low-pass filtered estimate of gravity from the accelerometer. init creates the
 * three-element array, gets the SensorManager and registers at the fastest rate. onSensorChanged
 * then updates that array in place, and getGravity hands out the same array. dispose unregisters,
 * and it relies on init having set the manager first.
 */
package com.privono.evasysmon.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

public class MotionSensor implements SensorEventListener {  
	private  SensorManager m_sm=null;  
	private float[] gravity = null;
	private Context m_pc = null;
	
	public void init(Context pc) {  
		Log.i("Eva","init MotionSensor...");  

	    if(m_pc == null) {  
	    	m_pc = pc;  
	    }  
	    if(gravity==null) {  
	        gravity = new float[3];
	    }  
	    if (m_sm == null) {  
	        m_sm = (SensorManager)m_pc.getSystemService(Context.SENSOR_SERVICE);  
	    }  
	    
        m_sm.registerListener(this,  
        		m_sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),  
        		SensorManager.SENSOR_DELAY_FASTEST);  
	}  
	
	public void dispose() {  
		Log.i("Eva","stop MotionSensor...");
	    m_sm.unregisterListener(this);  
	}  

	public final float[] getGravity() {
		return gravity;
	}
	
	@Override  
    public void onSensorChanged(SensorEvent event)   
    {  
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {  
            // low-pass filter to isolate gravity
            final float alpha = 0.8f;  
            
            // Each reading contributes 20%: starting at 0 with a steady 9.81, the first event
            // gives 1.962, and the value approaches 9.81 over later events.
            gravity[0] = alpha * gravity[0] + (1-alpha) * event.values[0];   
            gravity[1] = alpha * gravity[1] + (1-alpha) * event.values[1];   
            gravity[2] = alpha * gravity[2] + (1-alpha) * event.values[2];   
                          
            Log.i("Eva", "MS g=(" + gravity[0] + ", " + gravity[1] + ", " + gravity[2] + ")");
        }  
    }  
      
    @Override  
    public void onAccuracyChanged(Sensor sensor, int accuracy) {  
    }  
}
