/*
 * Blocks background data through ConnectivityManager instead of the secure settings table. The
 * feature writes and reads the background data flag on the connectivity service. After the
 * superclass update, setFeatureState registers a receiver for background-data-change broadcasts
 * while the feature is on and unregisters it when off. The receiver switches the flag back off and
 * shows a toast whenever it is turned on while the policy is on. The connectivity calls are
 * skipped, or answer false, when the service could not be obtained.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.Setting;
import net.quaritor.mobicontrol.annotation.Settings2;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.featurecontrol.SettingsFeatureControl;
import net.quaritor.mobicontrol.featurecontrol.ThrottledToaster;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Preconditions2;

/**
 * Disable background data setting feature.
 */

@Settings2(
        values = {
                @Setting(name = "android.permission.CONNECTIVITY_INTERNAL", type = ConnectivityManager.class),
                @Setting(name = "android.permission.CHANGE_BACKGROUND_DATA_SETTING", type = ConnectivityManager.class)
        })
public class Enterprise30DisableBackgroundDataFeature extends SettingsFeatureControl {
    private final static String TAG = Enterprise30DisableBackgroundDataFeature.class.getSimpleName();

    // Same key string as DisableBackgroundDataSettingFeature.
    private final static String KEY = "DisableBackgroundData";

    // Created once per instance by the field initialiser, so the same object is registered and
    // unregistered; it reads toaster3 only when a broadcast arrives.
    private final BroadcastReceiver backgroundDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Example: with the policy on, a user enabling background data triggers a broadcast.
            // isFeatureActive is true, so the flag is set to false and the toast is shown. The
            // broadcast caused by that reset then finds the flag off and does nothing.
            if (getFeatureState() && isFeatureActive(getContext())) {
                getLogger().debugFormat("[%s] [onReceive()] Disabling feature", TAG);

                applyFeatureState(getContext(), false);
                toaster3.show(getToastMessage());
            }
        }
    };
    private final ConnectivityManager connectivityManager;
    // Package-visible so the anonymous receiver can use it; assigned after the null check in the
    // constructor.
    final ThrottledToaster toaster3;

    /**
     * Disable background data feature.
     *
     * @param appContext       context for the application.
     * @param settingsStorage  settingstorage
     * @param throttledToaster toaster
     * @param logger           our logger
     */
    @Inject
    public Enterprise30DisableBackgroundDataFeature(final Context appContext,
                                                    final SettingsStorage settingsStorage, final ThrottledToaster throttledToaster,
                                                    final Logger logger) {
        super(appContext, settingsStorage, KEY, throttledToaster, logger,
                true);
        // May be null; applyFeatureState and isFeatureActive test for that instead of
        // dereferencing it.
        connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        Preconditions2.checkNotNull(throttledToaster, "toaster parameter can't be null.");
        this.toaster3 = throttledToaster;
    }

    @Override
    protected void applyFeatureState(final Context context, final boolean enabled) {
        if (connectivityManager != null) {
            connectivityManager.setBackgroundDataSetting(enabled);
            getLogger().infoFormat("[%s] [setPreferenceEnabled] - enabled=%s", TAG, String.valueOf(enabled));
        }
    }

    @Override
    protected boolean isFeatureActive(final Context context) {
        // A missing connectivity service reads as background data off.
        return (connectivityManager != null) && connectivityManager.getBackgroundDataSetting();
    }

    @Override
    protected void setFeatureState(final boolean enabled) throws FeatureException {
        // Delegates first; the branch below then follows getFeatureState as it stands after that
        // call.
        super.setFeatureState(enabled);

        if (getFeatureState()) {
            // Registered on the superclass's context, so unregisterReceiver must use that same
            // context.
            getContext().registerReceiver(backgroundDataReceiver, new IntentFilter(ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED));
        } else {
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // which is ignored here since there is nothing to unregister.
            try {
                getContext().unregisterReceiver(backgroundDataReceiver);
            } catch (IllegalArgumentException e) {
                getLogger().debugFormat("[%s] [setFeatureState] receiver was not registered", TAG);
            }
        }
    }

    @Override
    public String getToastMessage() {
        return getContext().getString((StringResourceIds.str_toast_disable_background_data));
    }
}
