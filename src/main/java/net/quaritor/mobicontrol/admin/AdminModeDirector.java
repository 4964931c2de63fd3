package net.quaritor.mobicontrol.admin;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.at.commands.PasswordEncryptor;
import net.quaritor.mobicontrol.encryption.EncryptionException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.ui.AdminModeDialogActivity;

/**
 * Administrator mode: while it is on, the policies (lockdown and the features) are rolled back so
 * an administrator can use the device. It is configured by the server writing a hashed
 * auth/adminpassword (script command writesecureprofstring); the user enters it in
 * {@link AdminModeDialogActivity}, which sends ADMIN_MODE/start on a valid password.
 */
@Singleton
@Subscribe(targets = @MessageTarget(topic = Constants.ADMIN_MODE, filter = Constants.ACTION_START))
public class AdminModeDirector implements MessageListener {

    static final SettingsKey ADMIN_PASSWORD_KEY = SettingsKey.forNameAndKey("auth", "adminpassword");

    private static final String FEATURE_TOPIC = "net.quaritor.mobicontrol.feature";

    private final Context context;
    private final SettingsStorage settingsStorage;
    private final PasswordEncryptor passwordEncryptor;
    private final MessageBus messageBus;
    private final Logger logger;

    private volatile boolean adminMode;

    @Inject
    public AdminModeDirector(final Context context,
                             final SettingsStorage settingsStorage,
                             final PasswordEncryptor passwordEncryptor,
                             final MessageBus messageBus,
                             final Logger logger) {
        this.context = context;
        this.settingsStorage = settingsStorage;
        this.passwordEncryptor = passwordEncryptor;
        this.messageBus = messageBus;
        this.logger = logger;
    }

    public boolean isAdminMode() {
        return adminMode;
    }

    /**
     * Admin mode can only be entered when the server has set an administrator password.
     */
    public boolean isAdminModeConfigured() {
        final String stored = settingsStorage.getValue(ADMIN_PASSWORD_KEY).getString().or("");
        return stored.length() > 0;
    }

    public boolean isAdminPasswordValid(final String password) {
        final String stored = settingsStorage.getValue(ADMIN_PASSWORD_KEY).getString().or("");
        if (stored.length() == 0 || password == null) {
            return false;
        }
        try {
            return passwordEncryptor.matches(password, stored);
        } catch (EncryptionException e) {
            logger.error("[AdminModeDirector][isAdminPasswordValid] cannot hash the password", e);
            return false;
        }
    }

    /**
     * Asks the user for the administrator password.
     */
    public void attemptAdminMode() {
        if (!isAdminModeConfigured()) {
            logger.warning("[AdminModeDirector][attemptAdminMode] admin mode is not configured");
            return;
        }
        showDialog(Constants.ADMIN_MODE_PASSWORD_DIALOG, 0);
    }

    @Override
    public void receive(final Message2 message) {
        enterAdminMode();
    }

    private void enterAdminMode() {
        logger.info("[AdminModeDirector][enterAdminMode] entering admin mode");
        showDialog(Constants.ADMIN_MODE_PROGRESS_DIALOG, StringResourceIds.entering_admin_mode);
        adminMode = true;
        messageBus.sendMessageSilent(Message2.create(FEATURE_TOPIC, "rollback"));
        showDialog(Constants.CANCEL_DIALOG, 0);
    }

    public void enterUserMode() {
        enterUserMode(false);
    }

    /**
     * Leaves admin mode and applies the policies again.
     *
     * @param showProgress true to show the progress dialog while the policies apply
     */
    public void enterUserMode(final boolean showProgress) {
        logger.info("[AdminModeDirector][enterUserMode] entering user mode");
        if (showProgress) {
            showDialog(Constants.ADMIN_MODE_PROGRESS_DIALOG, StringResourceIds.entering_user_mode);
        }
        adminMode = false;
        messageBus.sendMessageSilent(Message2.create(FEATURE_TOPIC, "apply"));
        if (showProgress) {
            showDialog(Constants.CANCEL_DIALOG, 0);
        }
    }

    private void showDialog(final int type, final int messageRes) {
        final Intent intent = new Intent(context, AdminModeDialogActivity.class);
        intent.setAction(Constants.ADMIN_MODE_DIALOG_ACTION);
        intent.putExtra(Constants.EXTRA_DIALOG_TYPE, type);
        if (messageRes != 0) {
            intent.putExtra(Constants.EXTRA_PROGRESS_MESSAGE, messageRes);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
