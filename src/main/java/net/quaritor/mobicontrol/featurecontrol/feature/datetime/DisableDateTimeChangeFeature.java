/*
 * Maps the date-time policy's change permission onto a feature flag: on means users cannot change
 * the date and time. The getter reads the permission live and the setter writes its inverse, using
 * the key "DisableDateTimeChange".
 */
package net.quaritor.mobicontrol.featurecontrol.feature.datetime;

import android.app.enterprise.DateTimePolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class DisableDateTimeChangeFeature extends BaseFeature {

    private final DateTimePolicy dateTimePolicy;

    @Inject
    public DisableDateTimeChangeFeature(@NotNull final SettingsStorage settingsStorage, @NotNull final DateTimePolicy dateTimePolicy,
                                        @NotNull final Logger logger) {
        super(settingsStorage, createKey("DisableDateTimeChange"), logger);
        this.dateTimePolicy = dateTimePolicy;
    }

    @Override
    public boolean getFeatureState() throws FeatureException {
        // The state comes from the policy on every call, so a change made outside this feature
        // shows up at once.
        return !dateTimePolicy.isDateTimeChangeEnabled();
    }

    @Override
    protected void setFeatureState(final boolean enable) throws FeatureException {
        // Example: enable true writes false, and the getter then negates that to report true.
        dateTimePolicy.setDateTimeChangeEnabled(!enable);
    }
}
