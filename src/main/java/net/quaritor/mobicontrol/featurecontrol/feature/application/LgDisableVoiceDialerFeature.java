/*
 * Blocks the voice dialer on LG devices by setting the LG manager's specific-application
 * permission for the VOICEDIALER type. The feature is on when that application is not allowed, and
 * the state is read back live from the manager. The key is "DisableVoiceDialer", the same as the
 * launch-based voice dialer feature.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.lge.mdm.LGMDMManager;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.logging.Logger;

public class LgDisableVoiceDialerFeature extends BaseFeature {

    private final LGMDMManager lgManager;
    private final ComponentName adminComponent;

    @Inject
    public LgDisableVoiceDialerFeature(LGMDMManager lgManager, @Admin ComponentName adminComponent,
                               SettingsStorage settingsStorage, Logger logger) {
        super(settingsStorage, createKey("DisableVoiceDialer"), logger);
        this.lgManager = lgManager;
        this.adminComponent = adminComponent;
    }

    @Override
    public boolean getFeatureState() {
        return !lgManager.getAllowSpecificApplication(adminComponent, LGMDMManager.ApplicationType.VOICEDIALER);
    }

    @Override
    public void setFeatureState(boolean isEnabled) {
        // Writes the inverse flag, so enabling the feature disallows the app.
        lgManager.setAllowSpecificApplication(adminComponent, LGMDMManager.ApplicationType.VOICEDIALER, !isEnabled);
    }
}
