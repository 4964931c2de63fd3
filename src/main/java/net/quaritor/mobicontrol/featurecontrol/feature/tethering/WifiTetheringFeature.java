/*
 * Maps one on/off feature, stored under the key "DisableWifiTethering", onto the device-management
 * hotspot permission for the injected admin component. The feature state and the platform flag are
 * inverses. Turning the feature on calls setAllowHotspot with false. Reading the state negates
 * getAllowHotspot, so true means the hotspot is blocked.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.tethering;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.lge.mdm.LGMDMManager;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

/**
 * Disable WiFi tethering feature for LG Devices
 */
public class WifiTetheringFeature extends BaseFeature {

	private final LGMDMManager mdmManager;
	private final ComponentName adminComponent;

	@Inject
	public WifiTetheringFeature(	@NotNull LGMDMManager mdmManager, @Admin @NotNull ComponentName adminComponent, @NotNull final SettingsStorage settings, @NotNull final Logger logger) {
		super(settings, createKey("DisableWifiTethering"), logger);
		this.mdmManager = mdmManager;
		this.adminComponent = adminComponent;
	}

	@Override
	public boolean getFeatureState() {
		// The platform reports whether the hotspot is allowed, while the feature reports whether
		// it is disabled, hence the negation.
		boolean result = mdmManager.getAllowHotspot(adminComponent);
		return !result;
	}

	@Override
	protected void setFeatureState(final boolean featureEnable) throws FeatureException {
		mdmManager.setAllowHotspot(adminComponent, !featureEnable);
	}
}
