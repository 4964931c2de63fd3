/*
 * Keeps the secure ALLOW_MOCK_LOCATION setting at 0 while the restriction is on. On top of the
 * superclass observer, registerObserver starts a Timer that checks the setting every four seconds.
 * If the policy is on and the setting reads as on, the task writes 0 and shows the toast.
 * unregisterObserver cancels that timer before delegating to the superclass. applyFeatureState and
 * isFeatureActive are the write and read halves used by the timer task.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.content.Context;
import android.provider.Settings;
import android.provider.Settings.Secure;
import android.provider.Settings.SettingNotFoundException;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.Setting;
import net.quaritor.mobicontrol.featurecontrol.SettingsFeatureControl;
import net.quaritor.mobicontrol.featurecontrol.ThrottledToaster;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Disable mock locations feature.
 */
@Setting(name = "android.permission.WRITE_SECURE_SETTINGS", type = Secure.class)
public class DisableMockLocationsFeature extends SettingsFeatureControl {
    static final String TAG = DisableMockLocationsFeature.class.getSimpleName();
    /**
     * 4 * 1000 = 4000 ms between timer checks, so a user who re-enables mock locations is reverted
     * within about four seconds.
     */
    private static final int POLL_INTERVAL_MS = 1000 * 4;
    /**
     * Own reference to the same toaster passed to the superclass, used by the timer task.
     */
    private final ThrottledToaster toaster2;
    /**
     * Non-null only between registerObserver and unregisterObserver.
     */
    private Timer observerTimer;

    /**
     * Disable mock locations feature.
     *
     * @param appContext       context for the application.
     * @param settingsStorage  settingstorage
     * @param throttledToaster toaster
     * @param logger           our logger
     */
    @Inject
    public DisableMockLocationsFeature(final Context appContext, final SettingsStorage settingsStorage, final ThrottledToaster throttledToaster,
                                       final Logger logger) {
        // Feature key passed to the superclass.
        super(appContext, settingsStorage, "DisableMockLocations", throttledToaster, logger, true);
        this.toaster2 = throttledToaster;
        // The URI and the value both come from Settings.Secure.
        setSettingUri(Settings.Secure.getUriFor(Settings.Secure.ALLOW_MOCK_LOCATION));
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void applyFeatureState(final Context context, final boolean enabled) {
        // true writes 1 and false writes 0.
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, enabled ? 1 : 0);
        getLogger().infoFormat("[%s][setPreferenceEnabled] - enabled=%s", TAG, String.valueOf(enabled));
    }

    @SuppressWarnings("deprecation")
    @Override
    protected boolean isFeatureActive(final Context context) {
        boolean enabled = true;

        try {
            enabled = Settings.Secure.getInt(context.getContentResolver(), Secure.ALLOW_MOCK_LOCATION) > 0;
        } catch (final SettingNotFoundException e) {
            getLogger().errorFormat("[%s][isPreferenceEnabled] - err, e=%s", TAG, e.getMessage());
            // An absent ALLOW_MOCK_LOCATION entry is reported as off.
            enabled = false;
        }
        return enabled;
    }

    @Override
    public String getToastMessage() {
        return getContext().getString((StringResourceIds.str_toast_disable_mock_locations));
    }

    @Override
    protected void registerObserver() {
        getLogger().debugFormat("[%s][addObserver] - begin", TAG);

        // The superclass observer is registered before the timer is started.
        super.registerObserver();

        // A cancelled Timer cannot be rescheduled, so a fresh one is created on each registration.
        observerTimer = new Timer();

        // The task runs immediately (delay 0) and then repeats with a fixed delay on the Timer's
        // own background thread.
        observerTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Example: the policy is on and the user sets mock locations to 1. The next tick
                // sees true && true, writes 0 and shows the toast. Later ticks read 0,
                // isFeatureActive is false, and nothing happens.
                if (getFeatureState() && isFeatureActive(getContext())) {
                    getLogger().debugFormat("[%s][$TimerTask.run] Disabling feature", TAG);

                    applyFeatureState(getContext(), false);
                    toaster2.show(getToastMessage());
                }
            }
        }, 0, POLL_INTERVAL_MS);

        getLogger().debugFormat("[%s][addObserver]Observer was added", TAG);
    }

    @Override
    protected void unregisterObserver() {
        getLogger().debugFormat("[%s][removeObserver] - begin", TAG);

        if (observerTimer != null) {
            observerTimer.cancel();
            // Cleared so that a repeated unregister skips the cancel call.
            observerTimer = null;
        }
        // The timer is stopped before the superclass observer is removed, the reverse of the order
        // used in registerObserver.
        super.unregisterObserver();
    }
}
