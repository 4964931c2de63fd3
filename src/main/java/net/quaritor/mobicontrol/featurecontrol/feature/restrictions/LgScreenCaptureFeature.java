/*
 * Allows or blocks screen capture through LGMDMManager for the admin component. It uses the
 * DisableScreenCapture key, the same key RestrictionScreenCaptureFeature uses with
 * RestrictionPolicy.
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
public class LgScreenCaptureFeature extends BaseFeature {

    private final LGMDMManager lgManager;
    private final ComponentName adminComponent;

    @Inject
    public LgScreenCaptureFeature(@NotNull LGMDMManager lgManager, @Admin @NotNull ComponentName adminComponent, @NotNull SettingsStorage storage, @NotNull Logger logger) {
        super(storage, createKey("DisableScreenCapture"), logger);
        this.lgManager = lgManager;
        this.adminComponent = adminComponent;

    }

    @Override
    public boolean getFeatureState() {
        // Inverted: when capture is allowed, the feature state is false.
        return !lgManager.getAllowScreenCapture(adminComponent);
    }

    @Override
    public void setFeatureState(boolean enabled) {
        // true passes false to setAllowScreenCapture.
        lgManager.setAllowScreenCapture(adminComponent, !enabled);
    }
}
