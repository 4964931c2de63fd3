/*
 * Variant of RestrictionFeatureControl whose Wi-Fi and Bluetooth setters call the
 * RestrictionPolicy allow methods instead of the set-state methods. Every other switch, and all
 * the getters, are inherited unchanged.
 */
package net.quaritor.mobicontrol.featurecontrol;

import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.RestrictionPolicy;
import android.content.Context;

import com.google.inject.Inject;

public class RestrictionAllowFeatureControl extends RestrictionFeatureControl {

    @Inject
    public RestrictionAllowFeatureControl(Context context, EnterpriseDeviceManager edm, RestrictionPolicy restrictionPolicy) {
        super(context, edm, restrictionPolicy);
    }
    
    @Override
    public void setWifiEnabled(boolean enabled) {
    	getRestrictionPolicy().allowWiFi(enabled);
    }
    
    @Override
    public void setBluetoothEnabled(boolean enabled) {
    	getRestrictionPolicy().allowBluetooth(enabled);
    }
}
