/*
 * Base activity for the chain. Each step moves its own task to the back on creation. startNext
 * then opens the next activity in a new, separate task without animation and finishes the current
 * step.
 */
package net.quaritor.mobicontrol.lockdown.prevention;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class RecentClearBase extends Activity
{
	protected void onCreate(Bundle savedInstanceState)
	{
		moveTaskToBack(true);
		super.onCreate(savedInstanceState);
	}
	
	protected void startNext(Class<?> classToStart)
	{
		if(classToStart != null)
		{
			try
			{
				Intent intent = new Intent(this, classToStart);
				intent.addCategory("android.intent.category.MAIN");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

				startActivityForResult(intent, 123);
				Log.d("soti", classToStart + " starting");
				
			}
			catch(ActivityNotFoundException e)
			{
				Log.e("soti", "unable to launch activity:" + e.getLocalizedMessage() + " not found");
			}
		}
			// finish runs even when classToStart is null or the activity is not found, so a step
			// does not stay open.
			finish();
	}
}
