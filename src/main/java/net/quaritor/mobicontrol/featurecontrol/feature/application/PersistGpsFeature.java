/*
 * Keeps the GPS location provider switched on while the policy is on. Whether the device has a GPS
 * provider is decided once in the constructor, and only then is a GpsPolicyObserver attached to
 * the secure location-providers setting. setFeatureState rejects turning the policy on without
 * GPS, switches GPS on if needed, stores the new state and registers or unregisters the observer.
 * The observer and this class share applyFeatureState and isFeatureActive, which write and read
 * the GPS provider's enabled flag.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;
import android.provider.Settings.Secure;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.Setting;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.featurecontrol.SettingsFeatureControl;
import net.quaritor.mobicontrol.featurecontrol.ThrottledToaster;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import java.util.List;

/**
 * Persist gps feature and keep the gps setting 'on'.
 */
@Setting(name = "android.permission.WRITE_SECURE_SETTINGS", type = Secure.class)
public class PersistGpsFeature extends SettingsFeatureControl {
    /**
     * Public feature key, also passed to the superclass.
     */
    public static final String FEATURE_NAME = "PersistGps";

    /**
     * Package-visible so GpsPolicyObserver can tag its log lines with it.
     */
    static final String TAG = PersistGpsFeature.class.getSimpleName();

    /**
     * Fixed at construction; later changes to the device's provider list are not picked up.
     */
    private final boolean gpsSupported;

    @Inject
    public PersistGpsFeature(final Context context, final SettingsStorage settingsStorage, final ThrottledToaster throttledToaster, final Logger logger) {
        super(context, settingsStorage, FEATURE_NAME, throttledToaster, logger, false);
        gpsSupported = isGpsProviderAvailable(logger, getLocationManager(context));
        if (gpsSupported) {
            observeSettingUri(Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED), new GpsPolicyObserver(this, throttledToaster));
        }
    }

    private LocationManager getLocationManager(final Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private boolean isGpsProviderAvailable(final Logger logger, final LocationManager manager) {
        boolean result = true;

        try {
            final List<String> providers = manager.getAllProviders();

            // Reset to false only after getAllProviders has returned, so the loop alone decides
            // the answer; the catch path also yields false.
            result = false;

            for (final String provider : providers) {
                // Putting the constant on the left means null entries in the list do not throw.
                if (LocationManager.GPS_PROVIDER.equals(provider)) {
                    result = true;
                    break;
                }
            }
        } catch (final ClassCastException e) {
            logger.errorFormat("Critical error: unable to get LocationManager from context");
            result = false;
        }

        return result;
    }

    @Override
    protected void setFeatureState(final boolean state) throws FeatureException {
        // Turning the policy on without GPS throws before any state changes; turning it off
        // without GPS is accepted silently.
        if (state && !gpsSupported) {
            getLogger().errorFormat("[%s] GPS Location feature not supported on device.", TAG);
            throw new FeatureException("GPS Location feature not supported on device");
        }

        // Without GPS, even a false request leaves featureEnabled and the observer untouched.
        if (gpsSupported) {
            // GPS is switched on only when it is currently off, avoiding a redundant write.
            if (state && !isFeatureActive(getContext())) {
                // enable gps to match the policy
                getLogger().debugFormat("[%s] Enabling GPS location due to server policy ..", TAG);
                applyFeatureState(getContext(), true);
            }

            // Stored before the observer choice, so getFeatureState and the observer's checks see
            // the new value.
            featureEnabled = state;

            if (getFeatureState()) {
                registerObserver();
            } else {
                unregisterObserver();
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void applyFeatureState(final Context context, final boolean enabled) {
        // Acts on the GPS provider only; other location providers are left as they are.
        Secure.setLocationProviderEnabled(context.getContentResolver(), LocationManager.GPS_PROVIDER, enabled);
        getLogger().infoFormat("[%s] [setPreferenceEnabled] - enabled=%s", TAG, String.valueOf(enabled));
    }

    @SuppressWarnings("deprecation")
    @Override
    protected boolean isFeatureActive(final Context context) {
        // Reads the same provider flag that applyFeatureState writes.
        return Secure.isLocationProviderEnabled(context.getContentResolver(), LocationManager.GPS_PROVIDER);
    }

    @Override
    public String getToastMessage() {
        return getContext().getString((StringResourceIds.str_toast_persists_gps_location));
    }
}
