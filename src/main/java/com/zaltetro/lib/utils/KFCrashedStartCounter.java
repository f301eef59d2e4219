/*
 * Lazily created singleton that, on first construction, makes a directory named
 * nullIntentStartCounterData under the app's files directory. count returns true on every call,
 * and getLastValues returns an array of the requested length whose entries keep their default of
 * zero.
 */
package com.zaltetro.lib.utils;

import android.content.Context;

import java.io.File;
import java.util.Calendar;

public class KFCrashedStartCounter {
	
	private static KFCrashedStartCounter instance;
	private static File counterDir; 
	
	private KFCrashedStartCounter(Context ctx) 
	{
	  counterDir = new File(ctx.getFilesDir(), "nullIntentStartCounterData");
	  if(!counterDir.exists()) counterDir.mkdir();
	  initialize(); 
	  
	} 
	 
	/**
	 * The Context passed on the first call is the only one used; later calls return the same
	 * instance and ignore their argument.
	 */
	public static KFCrashedStartCounter getInstance(Context ctx) 
	{
	  if(instance == null) instance = new KFCrashedStartCounter(ctx);
	  return instance;
	}
	 
	private static void initialize() 
	{

	}
	
	public boolean count() 
	{
	  return true; 
	}
	
	
	
	
	public long[] getLastValues(int length) {
       long[] values = new long[length];
       for(int i=0; i<length; i++) {
          Calendar c = Calendar.getInstance();
          // i days before today
          c.add(Calendar.DATE, -1 * (i));
          c.getTime();
       }
       return values;
	}

}
