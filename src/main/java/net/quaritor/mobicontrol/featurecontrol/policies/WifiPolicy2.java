/*
 * Wi-Fi variant of WirelessPolicy, backed by WifiManager. Unlike the Bluetooth policy, it looks up
 * its manager and registers a WifiStateReceiver for Wi-Fi state broadcasts directly in the
 * constructor. When no manager is available it skips both, and isSupportedAdapter is false.
 */
package net.quaritor.mobicontrol.featurecontrol.policies;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.ThrottledToaster;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class WifiPolicy2 extends WirelessPolicy {

	final PolicyParamInfo paramInfo = new PolicyParamInfo(PolicyParam.POLICY_PARAM_WIFI);

	private final BroadcastReceiver stateReceiver = new WifiStateReceiver(this);
	private final WifiManager wifiManager;

	@Inject
	public WifiPolicy2(@NotNull Context context, @NotNull Logger log, @NotNull Handler mHandler, @NotNull ThrottledToaster toaster)
	{
		super(context, log, mHandler, toaster);
		// The system service lookup can return null; in that case no receiver is registered.
		this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if ( wifiManager != null ) {
			// Start monitoring Wi-Fi adapter state changes:
			context.registerReceiver(stateReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
		}
	}
	
	@Override
	protected PolicyParamInfo getSettings() {
		return paramInfo;
	}

	@Override
	protected boolean isSupportedAdapter() {
		return wifiManager != null;
	}
	
	@Override
	protected boolean setRadioEnabled(boolean enabled) {
		// Dereferences wifiManager, so callers need isSupportedAdapter to be true first.
		return wifiManager.setWifiEnabled(enabled);
	}

	@Override
	protected boolean isRadioOn() {
		return wifiManager != null && wifiManager.isWifiEnabled();
	}

	/**
	 * Uses the same labels as BluetoothPolicy2.stateName, so both logs read alike; any other value
	 * gives UNKNOWN.
	 */
	static String stateName(int state) {
		String name = "UNKNOWN";
		switch (state) {
		case WifiManager.WIFI_STATE_DISABLED:
			name = "OFF";
			break;
		case WifiManager.WIFI_STATE_ENABLED:
			name = "ON";
			break;
		case WifiManager.WIFI_STATE_ENABLING:
			name = "TURNING_ON";
			break;
		case WifiManager.WIFI_STATE_DISABLING:
			name = "TURNING_OFF";
			break;
		}
		return name;
	}
}
