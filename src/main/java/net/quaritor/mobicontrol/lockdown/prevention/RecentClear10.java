/*
 * A chain step that branches on platform level. On API 11 or later it continues to RecentClear11,
 * and on earlier levels it ends the chain at KioskActivity.
 */
package net.quaritor.mobicontrol.lockdown.prevention;

import android.os.Build;
import android.os.Bundle;

import net.quaritor.mobicontrol.lockdown.kiosk.KioskActivity;

public class RecentClear10 extends RecentClearBase
{
	private static final int HONEYCOMB_SDK_INT = 11;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= HONEYCOMB_SDK_INT)
			startNext(RecentClear11.class);
		else
			startNext(KioskActivity.class);
	}
}
