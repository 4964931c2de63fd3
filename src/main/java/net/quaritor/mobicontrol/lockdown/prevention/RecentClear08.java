/*
 * One step of the activity chain: once created, it starts RecentClear09 and finishes.
 */
package net.quaritor.mobicontrol.lockdown.prevention;

import android.os.Bundle;

public class RecentClear08 extends RecentClearBase
{
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		startNext(RecentClear09.class);
	}
}
