/*
 * Controls through LGMDMManager whether the device admin may be removed, under the
 * DisableRemoveAgent key. Feature true means removal is not allowed.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.restrictions;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lge.mdm.LGMDMManager;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

@Singleton
public class LgRemoveAgentFeature extends BaseFeature {

    private final LGMDMManager lgManager;
    private final ComponentName adminComponent;

    @Inject
    public LgRemoveAgentFeature(@NotNull LGMDMManager lgManager, @Admin @NotNull ComponentName adminComponent, @NotNull SettingsStorage storage, Logger logger) {
        super(storage, createKey("DisableRemoveAgent"), logger);
        this.lgManager = lgManager;
        this.adminComponent = adminComponent;
    }

    @Override
    public boolean getFeatureState() {
        // The read also passes the admin component's own package name, while the write passes only
        // the component. Both calls are negated, so setFeatureState(true) sends false and reads
        // back as true.
        return !lgManager.getAllowRemoveDeviceAdmin(adminComponent, adminComponent.getPackageName());
    }

    @Override
    public void setFeatureState(boolean enabled) {
        lgManager.setAllowRemoveDeviceAdmin(adminComponent, !enabled);
    }
}
