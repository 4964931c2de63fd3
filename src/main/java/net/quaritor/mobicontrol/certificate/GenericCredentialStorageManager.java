/*
 * Installs credentials by sending an explicit in-package intent that carries the alias, raw data,
 * type and password to an install activity. Enabling and deleting credentials always return false
 * without doing anything.
 */
package net.quaritor.mobicontrol.certificate;

import android.content.Context;
import android.content.Intent;

import javax.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

public class GenericCredentialStorageManager implements CredentialStorage {
    private final Context context;
    private final Logger logger;

    @Inject
    public GenericCredentialStorageManager(final Context context, final Logger logger) {
        this.context = context;
        this.logger = logger;
    }

    @Override
    public boolean installCredential(String alias, byte[] data, String type, String password) {
        logger.debug("[GenericCredentialStorageManager][installCertificate] Starting system activity to install certificate");
        final Intent intent = new Intent("net.quaritor.mobicontrol.CERTIFICATE_INSTALL");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(context.getPackageName());
        intent.putExtra("alias", alias);
        intent.putExtra("data", data);
        intent.putExtra("type", type);
        intent.putExtra("password", password);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // CLEAR_TASK together with NEW_TASK clears any existing task of the target activity before
        // it starts, so an earlier install screen in that task is dropped.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        // True means only that the activity was started; the outcome of the install is not known
        // here.
        return true;
    }

    @Override
    public boolean setCredentialEnabled(String alias, boolean value) {
        return false;
    }

    @Override
    public boolean deleteCredential(String alias) {
        return false;
    }
}
