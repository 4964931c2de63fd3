/*
 * Implements FeatureControl by delegating each switch to a policy object that the constructor
 * obtains once from the EnterpriseDeviceManager. MiscPolicy covers Wi-Fi, Bluetooth, camera and
 * microphone, and RoamingPolicy covers roaming data, sync and push. The MiscPolicy queries take
 * DEFAULT_STATE, while the roaming queries take no argument. The market switch is answered locally
 * and never reaches the EDM.
 */
package net.quaritor.mobicontrol.featurecontrol;

import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.MiscPolicy;
import android.app.enterprise.RoamingPolicy;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.google.inject.Inject;

import java.util.List;

/**
 * Implementation of {@link FeatureControl} interface that is based on Samsung EDM API.
 */
public class SamsungFeatureControl implements FeatureControl {

    /**
     * This constant false is passed to every MiscPolicy query here and to every RestrictionPolicy
     * query in RestrictionFeatureControl. It is protected so that subclasses pass the same value.
     */
    protected static final boolean DEFAULT_STATE = false;

    @SuppressWarnings("UnusedDeclaration")
    private final Context context;
    private final MiscPolicy miscPolicy;
    private final RoamingPolicy roamingPolicy;
 
    /**
     * Initialization before create Feature with EnterpriseDeviceManager object
     */
    @Inject	
    public SamsungFeatureControl(final Context context, final EnterpriseDeviceManager edm) {
    	this.context = context;
        // Both policies are fetched once and reused by every later call, so each switch always
        // acts on the same two objects. A null edm fails here with NullPointerException.
        miscPolicy = edm.getMiscPolicy();
        roamingPolicy =  edm.getRoamingPolicy();
    }

    @Override
	public void setWifiEnabled(final boolean enabled){
        miscPolicy.setWiFiState(enabled);
    }

    @Override
    public void setBluetoothEnabled(final boolean enabled){
    	miscPolicy.setBluetoothState(enabled);
    }

    @Override
    public void setCameraEnabled(final boolean enabled){
    	miscPolicy.setCameraState(enabled);
    }

    @Override
    public void setMicrophoneEnabled(final boolean enabled) {
    	miscPolicy.setMicrophoneState(enabled);
    }

	@Override
	public boolean isWifiEnabled() {
		return miscPolicy.isWiFiEnabled(DEFAULT_STATE);
	}

	@Override
	public boolean isBluetoothEnabled() {
		return miscPolicy.isBluetoothEnabled(DEFAULT_STATE);
	}

	@Override
	public boolean isCameraEnabled() {
		return miscPolicy.isCameraEnabled(DEFAULT_STATE);
	}

	@Override
	public boolean isMicrophoneEnabled() {
		return miscPolicy.isMicrophoneEnabled(DEFAULT_STATE);
	}

	@Override
	public void setRoamingDataEnabled(boolean flag) {
		// The roaming setters pass the flag straight through and keep no state in this class, so
		// the getters below read the value back from RoamingPolicy itself.
		roamingPolicy.setRoamingData(flag);
	}

	@Override
	public void setRoamingSyncEnabled(boolean flag) {
		roamingPolicy.setRoamingSync(flag);		
	}

	@Override
	public void setRoamingPushEnabled(boolean flag) {
		roamingPolicy.setRoamingPush(flag);		
	}
	
	/**
	 * The EDM API has no market switch: as with other unsupported switches, the market reads as
	 * enabled and a request to disable it fails.
	 */
	@Override
	public void setAndroidMarketEnabled(boolean flag) throws FeatureException {
		// Thrown for true as well as for false, so a caller enabling the market on this
		// implementation also gets FeatureException.
		throw new FeatureException("Market switch is not supported by the device manager");
	}

	@Override
	public boolean isAndroidMarketEnabled() {
		return true;
	}

	@Override
	public boolean isRoamingDataEnabled() {
		return roamingPolicy.isRoamingDataEnabled();
	}

	@Override
	public boolean isRoamingSyncEnabled() {
		return roamingPolicy.isRoamingSyncEnabled();
	}

	@Override
	public boolean isRoamingPushEnabled() {
		return roamingPolicy.isRoamingPushEnabled();
	}

	/**
	 * Asks the package manager for activities able to handle a market search VIEW intent. Flag 0
	 * requests no extra match filtering, and an empty list means no handler is installed.
	 */
	private List<ResolveInfo> queryMarketActivities(){ 
	return context.getPackageManager().queryIntentActivities(
			                new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=foo")), 0);
	}
}
