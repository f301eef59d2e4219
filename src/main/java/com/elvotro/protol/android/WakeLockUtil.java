/*
 * Holds one partial wake lock in a public static field shared by all callers. Acquire creates and
 * takes a lock only while the field is null, and release frees it and clears the field, so
 * repeated calls to either do nothing.
 */
package com.elvotro.protol.android;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;

public class WakeLockUtil {
	public static PowerManager.WakeLock wakeLock = null;  
 
	public static void  acquireWakeLock(Activity activity) {           	
        if (wakeLock == null) {  
            PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);  
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "wakeLockUtil");  
            if (wakeLock != null)
            	wakeLock.acquire();  
        }      
    }  
 
	/**
	 * A second call after a release finds null and returns, so release() is never called twice on
	 * the same lock.
	 */
	public static void releaseWakeLock(Activity activity) {  	    		
        if (wakeLock != null) {  	        	
            wakeLock.release();  
            wakeLock = null;  
        }  
    }  
}
