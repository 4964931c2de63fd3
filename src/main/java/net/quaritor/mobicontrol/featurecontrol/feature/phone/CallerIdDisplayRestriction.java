/*
 * Exposes "DisableCallerIdDisplay" over the phone restriction policy's caller ID display flag,
 * inverted so the feature state is true when caller ID display is blocked.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.phone;

import android.app.enterprise.PhoneRestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

public class CallerIdDisplayRestriction extends BaseFeature {

    @NotNull
    private final PhoneRestrictionPolicy phonePolicy;

    @Inject
    public CallerIdDisplayRestriction(
            @NotNull final SettingsStorage settingsStorage,
            @NotNull final PhoneRestrictionPolicy phonePolicy,
            @NotNull final Logger logger) {
        super(settingsStorage, BaseFeature.createKey("DisableCallerIdDisplay"), logger);
        this.phonePolicy = phonePolicy;
    }

    @Override
    public boolean getFeatureState() throws FeatureException {
        // True when caller ID display is not allowed.
        return !phonePolicy.isCallerIDDisplayAllowed();
    }

    @Override
    protected void setFeatureState(final boolean disable) throws FeatureException {
        // Here the parameter is named disable and means the restriction is on, so caller ID
        // display is allowed only when it is false.
        phonePolicy.allowCallerIDDisplay(!disable);
    }
}
