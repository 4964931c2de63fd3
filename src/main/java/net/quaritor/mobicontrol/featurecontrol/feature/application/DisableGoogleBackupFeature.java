/*
 * Controls device backup through two channels: the secure BACKUP_ENABLED setting and the system
 * backup service looked up by the name "backup". applyFeatureState writes the setting first and
 * then calls setBackupEnabled on the service. isFeatureActive reads only the secure setting. The
 * service proxy is resolved when the object is built and is checked for null in the constructor.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.app.backup.IBackupManager;
import android.content.Context;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.Setting;
import net.quaritor.mobicontrol.annotation.Settings2;
import net.quaritor.mobicontrol.featurecontrol.SettingsFeatureControl;
import net.quaritor.mobicontrol.featurecontrol.ThrottledToaster;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Preconditions2;

/**
 * Disable google backup feature.
 */
@Settings2(
        values = {
                @Setting(name = "android.permission.WRITE_SECURE_SETTINGS", type = Settings.Secure.class),
                @Setting(name = "android.permission.BACKUP", type = IBackupManager.class)
        })
public class DisableGoogleBackupFeature extends SettingsFeatureControl {
    // Public so other code can refer to this feature's key; it is also the key handed to the
    // superclass.
    public static final String FEATURE_NAME = "DisableGoogleBackup";

    private final static String TAG = DisableGoogleBackupFeature.class.getSimpleName();

    // Field initialisers run after the superclass constructor returns, so this lookup happens
    // after super(...) finishes and before the null check in the constructor body.
    private final IBackupManager backupManager = IBackupManager.Stub.asInterface(ServiceManager.getService("backup"));

    /**
     * Disable Google backup feature.
     *
     * @param appContext       context for the application.
     * @param settingsStorage  settingstorage
     * @param throttledToaster toaster
     * @param logger           our logger
     */
    @Inject
    public DisableGoogleBackupFeature(final Context appContext,
                                      final SettingsStorage settingsStorage, final ThrottledToaster throttledToaster,
                                      final Logger logger) {
        super(appContext, settingsStorage, FEATURE_NAME, throttledToaster, logger,
                true);
        Preconditions2.checkNotNull(this.backupManager, "backupManager parameter can't be null.");
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void applyFeatureState(final Context context, final boolean enabled) {
        // true writes 1 and false writes 0.
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.BACKUP_ENABLED, enabled ? 1 : 0);
        getLogger()
                .infoFormat("[%s] [setPreferenceEnabled] - enabled=%s", TAG, String.valueOf(enabled));

        // Runs after the setting has been written, so a failed service call leaves the setting
        // already changed.
        applyBackupEnabled(enabled);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected boolean isFeatureActive(final Context context) {
        boolean enabled = true;

        try {
            // Only the secure setting is consulted; the backup service's own state is not queried.
            enabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.BACKUP_ENABLED) > 0;
        } catch (final SettingNotFoundException e) {
            getLogger().errorFormat("[%s] [isPreferenceEnabled] - err, e=%s", TAG, e.getMessage());
            // A missing BACKUP_ENABLED entry counts as backup off.
            enabled = false;
        }
        return enabled;
    }

    @Override
    public String getToastMessage() {
        return getContext().getString((StringResourceIds.str_toast_disable_google_backup));
    }

    // A RemoteException from the binder call is logged and not propagated, so applyFeatureState
    // does not fail because of it.
    private void applyBackupEnabled(final boolean appliedValue) {
        try {
            backupManager.setBackupEnabled(appliedValue);
        } catch (RemoteException e) {
            getLogger().errorFormat("[%s] Failed disabling backup, err=%s", TAG, e);
        }
    }
}
