/*
 * Checks whether the device is short of memory, using the memory report from the system
 * ActivityManager.
 */
package com.obdator.engine;

import android.app.ActivityManager;
import android.content.Context;

class MemoryManager
{
	public static int MEMORYTHRESHOLD = 98;
	
	public static boolean checkMemory(Context context)
	{
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(outInfo);
		// The check relies only on the system's own lowMemory flag. The log line records the
		// available bytes and the system threshold.
		if(outInfo.lowMemory)
		{
			Logging.w("WSA is low on memory. Available: " + outInfo.availMem + " Threshold: " + outInfo.threshold);
			return false;
		}
		else
			return true;
	}

}
