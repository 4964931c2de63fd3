/*
 * Moves Wi-Fi, Bluetooth, camera and microphone control from the MiscPolicy used by
 * SamsungFeatureControl onto an injected RestrictionPolicy, and passes DEFAULT_STATE to each
 * query. Roaming and market handling stay inherited, as does the MiscPolicy the superclass still
 * obtains from the EDM.
 */
package net.quaritor.mobicontrol.featurecontrol;

import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.RestrictionPolicy;
import android.content.Context;

import com.google.inject.Inject;

public class RestrictionFeatureControl extends SamsungFeatureControl {

	/**
	 * Held here because the superclass keeps its own policies private.
	 */
	private final RestrictionPolicy restrictionPolicy;

    @Inject
    public RestrictionFeatureControl(Context context, EnterpriseDeviceManager edm, final RestrictionPolicy restrictionPolicy) {
        super(context, edm);
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean isWifiEnabled() {
        return restrictionPolicy.isWiFiEnabled(DEFAULT_STATE);
    }

    @Override
    public void setWifiEnabled(boolean enabled) {
        restrictionPolicy.setWiFiState(enabled);
    }

    @Override
    public boolean isBluetoothEnabled() {
        return restrictionPolicy.isBluetoothEnabled(DEFAULT_STATE);
    }

    @Override
    public void setBluetoothEnabled(boolean enabled) {
        restrictionPolicy.setBluetoothState(enabled);
    }

    @Override
    public boolean isCameraEnabled() {
        return restrictionPolicy.isCameraEnabled(DEFAULT_STATE);
    }

    @Override
    public void setCameraEnabled(final boolean enabled) {
        restrictionPolicy.setCameraState(enabled);
    }

    @Override
    public boolean isMicrophoneEnabled() {
        return restrictionPolicy.isMicrophoneEnabled(DEFAULT_STATE);
    }

    @Override
    public void setMicrophoneEnabled(boolean enabled) {
        restrictionPolicy.setMicrophoneState(enabled);
    }
    
    /**
     * Lets subclasses such as RestrictionAllowFeatureControl call other RestrictionPolicy methods
     * on this same instance.
     */
    public RestrictionPolicy getRestrictionPolicy() {
    	return restrictionPolicy;
    }
}
