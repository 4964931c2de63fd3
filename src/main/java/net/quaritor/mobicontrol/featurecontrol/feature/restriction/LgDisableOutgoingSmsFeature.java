/*
 * Controls outgoing SMS through the LGMDMManager API instead of the phone restriction policy,
 * under the same "DisableOutgoingSms" key string as DisableOutgoingSmsFeature. Both the read and
 * the write pass the injected admin component. The allowance is negated, so an enabled feature
 * means sending is disallowed.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.restriction;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.lge.mdm.LGMDMManager;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

public class LgDisableOutgoingSmsFeature extends BaseFeature {

    private final LGMDMManager lgMdmManager;
    private final ComponentName adminComponent;

    @Inject
    public LgDisableOutgoingSmsFeature(
            final @NotNull LGMDMManager lgMdmManager,
            final @Admin @NotNull ComponentName adminComponent,
            final @NotNull SettingsStorage settingsStorage,
            final @NotNull Logger logger) {
        super(settingsStorage, createKey("DisableOutgoingSms"), logger);
        this.lgMdmManager = lgMdmManager;
        this.adminComponent = adminComponent;
    }

    @Override
    public boolean getFeatureState() {
        return !lgMdmManager.getAllowSendingSms(adminComponent);
    }

    @Override
    protected void setFeatureState(final boolean isEnabled) {
        lgMdmManager.setAllowSendingSms(adminComponent, !isEnabled);
    }
}
