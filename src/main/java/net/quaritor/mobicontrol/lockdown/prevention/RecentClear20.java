/*
 * Last step of the activity chain: once created, it starts KioskActivity instead of another chain
 * step.
 */
package net.quaritor.mobicontrol.lockdown.prevention;

import android.os.Bundle;

import net.quaritor.mobicontrol.lockdown.kiosk.KioskActivity;

public class RecentClear20 extends RecentClearBase
{
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		startNext(KioskActivity.class);
	}
}
