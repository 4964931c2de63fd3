/*
 * Exposes "DisableWapPush" over the phone restriction policy's WAP push flag, inverted so the
 * feature state is true when WAP push is blocked, and the setter allows WAP push only when the
 * restriction is off.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.phone;

import android.app.enterprise.PhoneRestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

public class WapPushRestriction extends BaseFeature {

    @NotNull
    private final PhoneRestrictionPolicy phonePolicy;

    @Inject
    public WapPushRestriction(
            @NotNull final SettingsStorage settingsStorage,
            @NotNull final PhoneRestrictionPolicy phonePolicy,
            @NotNull final Logger logger) {
        super(settingsStorage, BaseFeature.createKey("DisableWapPush"), logger);
        this.phonePolicy = phonePolicy;
    }

    @Override
    public boolean getFeatureState() throws FeatureException {
        // Negates the policy's permission flag to report the restriction.
        return !phonePolicy.isWapPushAllowed();
    }

    @Override
    protected void setFeatureState(final boolean disable) throws FeatureException {
        // A true disable argument turns WAP push off; false allows it again.
        phonePolicy.allowWapPush(!disable);
    }
}
