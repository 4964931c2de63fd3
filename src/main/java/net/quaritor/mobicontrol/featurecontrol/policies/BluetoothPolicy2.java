/*
 * Bluetooth variant of WirelessPolicy that supplies the adapter checks, the radio switching and
 * the parameter info the base class works with. The adapter is not looked up in the constructor: a
 * BluetoothInitializer posted to the handler fills it in later. Until then, or on a device without
 * Bluetooth, adapter is null and isSupportedAdapter returns false.
 */
package net.quaritor.mobicontrol.featurecontrol.policies;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.Setting;
import net.quaritor.mobicontrol.annotation.Settings2;
import net.quaritor.mobicontrol.featurecontrol.ThrottledToaster;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

@Settings2(values =
	{@Setting(name = Manifest.permission.BLUETOOTH, type = BluetoothAdapter.class),
	 @Setting(name = Manifest.permission.BLUETOOTH_ADMIN, type = BluetoothAdapter.class)})
public class BluetoothPolicy2 extends WirelessPolicy {
	
	final PolicyParamInfo paramInfo = new PolicyParamInfo(PolicyParam.POLICY_PARAM_BLUETOOTH);
	// Written by BluetoothInitializer; null before it has run or when the device has no adapter.
	BluetoothAdapter adapter;
	final BroadcastReceiver stateReceiver = new BluetoothStateReceiver(this);
	
	@Inject
	public BluetoothPolicy2(@NotNull final Context contextParam, @NotNull Logger logger,
			@NotNull final Handler mHandler, @NotNull ThrottledToaster toaster)
	{
		super(contextParam, logger, mHandler, toaster);
		final Context context = contextParam;
		Runnable initializer = new BluetoothInitializer(this, context);
		mHandler.post(initializer);
	}

	@Override
	protected boolean isSupportedAdapter()
	{
		return adapter != null;
	}

	@Override
	protected boolean setRadioEnabled(boolean enabled)
	{
		// Dereferences adapter, so callers need isSupportedAdapter to be true first.
		return enabled ? adapter.enable() : adapter.disable();
	}

	@Override
	protected boolean isRadioOn()
	{
		return adapter != null && adapter.isEnabled();
	}

	// Turns an adapter state constant into a short label for logs; any other value gives UNKNOWN.
	static String stateName(int state)
	{
		String name = "UNKNOWN";
		switch (state)
		{
		case BluetoothAdapter.STATE_OFF:
			name = "OFF";
			break;
		case BluetoothAdapter.STATE_ON:
			name = "ON";
			break;
		case BluetoothAdapter.STATE_TURNING_ON:
			name = "TURNING_ON";
			break;
		case BluetoothAdapter.STATE_TURNING_OFF:
			name = "TURNING_OFF";
			break;
		}
		return name;
	}

	@Override
	protected PolicyParamInfo getSettings()
	{
		return paramInfo;
	}
}
