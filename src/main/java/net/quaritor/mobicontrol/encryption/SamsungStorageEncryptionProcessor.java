/*
 * Processor that applies storage encryption directly through the encryption manager and also sets
 * the device's required-encryption UI policy through DevicePolicyManager. The preProcess methods
 * change the manager's state only when it differs from the requested value. The postProcess
 * methods hand off to setProperActionForStorage with a flag for internal or external storage.
 * setProperActionForAllStorage first pushes the stored policy flags for both storages to
 * DevicePolicyManager and then runs the parent logic. Those DevicePolicyManager methods are found
 * by name through reflection, and every failure there is logged rather than thrown.
 */
package net.quaritor.mobicontrol.encryption;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.inject.Inject;

import java.lang.reflect.Method;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.device.AndroidVersion;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.pipeline.Pipeline;

public class SamsungStorageEncryptionProcessor extends StorageEncryptionProcessor {
    /**
     * Admin component passed as the first argument to each reflective DevicePolicyManager call.
     */
    private final ComponentName adminComponent;

    @Inject
    public SamsungStorageEncryptionProcessor(Context context,
                                             EncryptionManager encryptionManager,
                                             StorageState storageState,
                                             Logger logger,
                                             EncryptionNotificationManager notificationManager,
                                             @Admin ComponentName adminComponent,
                                             Pipeline taskExecutor) {
        super(context, encryptionManager, storageState, notificationManager, taskExecutor, logger);
        this.adminComponent = adminComponent;
    }

    @Override
    public void preProcessExternalStorage(boolean enable) {
        try {
            // An EncryptionException from either the status read or the setter is logged at info
            // level and not rethrown.
            if (getEncryptionManager().isExternalEncrypted() != enable)
                getEncryptionManager().setExternalEncryption(enable);
        } catch (EncryptionException e) {
            getLogger().infoFormat("error in preProcessExternalStorage: %s", e);
        }
    }

    @Override
    public void preProcessInternalStorage(boolean enable) {
        try {
            if (getEncryptionManager().isInternalEncrypted() != enable)
                getEncryptionManager().setInternalEncryption(enable);
        } catch (EncryptionException e) {
            getLogger().infoFormat("error in preProcessInternalStorage: %s", e);
        }
    }

    @Override
    public void postProcessExternalStorage(boolean enable) {
        getLogger().debug("[SamsungStorageEncryptionProcessor][postProcessExternalStorage] post processing");
        // false here is the external counterpart of the true passed by postProcessInternalStorage.
        setProperActionForStorage(false);
    }

    @Override
    public void postProcessInternalStorage(boolean enable) {
        getLogger().debug("[SamsungStorageEncryptionProcessor][postProcessExternalStorage] post processing");
        setProperActionForStorage(true);
    }

    @Override
    public void setProperActionForAllStorage() {
        // UI policy is set from the stored flags before the parent runs, internal first and then
        // external.
        setUiPolicy(true, getEncryptionState().isInternalPolicyEnabled());

        setUiPolicy(false, getEncryptionState().isExternalPolicyEnabled());

        super.setProperActionForAllStorage();
    }

    private void enableInternalEncryptionUi(boolean enable) {
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
        try
        {
            getLogger().debug("getting the encryption method..");

            Method methodName;
            // API levels up to GINGERBREAD_MR1 look up setRequireDeviceEncryption, and later
            // levels look up setStorageEncryption. Both take (ComponentName, boolean), and
            // getMethod finds only public methods, throwing NoSuchMethodException otherwise.
            if (Build.VERSION.SDK_INT <= AndroidVersion.GINGERBREAD_MR1.getVersion())
                methodName = devicePolicyManager.getClass().getMethod("setRequireDeviceEncryption", ComponentName.class, boolean.class);
            else
                methodName = devicePolicyManager.getClass().getMethod("setStorageEncryption", ComponentName.class, boolean.class);

            getLogger().debugFormat("[SamsungStorageEncryptionProcessor][samsungEnableInternalEncryptionUI] encryption required = %s", enable);

            methodName.invoke(devicePolicyManager, adminComponent, enable);

            getLogger().debug("returned from the encryption method..");
        }
        catch (Exception e)
        {
            // Any lookup or invoke failure, such as NoSuchMethodException or an
            // InvocationTargetException wrapping the call's own error, is only logged at debug
            // level.
            getLogger().debugFormat("Samsung device encryption failed:" + e, e);
        }
    }

    private void enableExternalEncryptionUi(boolean enable) {
        try {
            DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
            // Looked up by name on the runtime class, with no API level check for the card method.
            Method methodName = devicePolicyManager.getClass().getMethod("setRequireStorageCardEncryption", ComponentName.class, boolean.class);

            getLogger().debugFormat("[SamsungStorageEncryptionProcessor][samsungEnableExternalEncryptionUI] encryption required = %s", enable);

            methodName.invoke(devicePolicyManager, adminComponent, enable);
        } catch (Exception e) {
            getLogger().debugFormat("Samsung SD encryption failed", e);
        }
    }

    @Override
    public void startEncryptionActivity(boolean isEncrypt, boolean isInternalStorage) {
        getLogger().debugFormat("[SamsungStorageEncryptionProcessor][doEncryptionCommon] Dump Info {isEncrypt=%s, isInternalStorage=%s}", isEncrypt,
                isInternalStorage);

        // Only decryption opens a screen, the security settings; an encryption request starts
        // nothing here. FLAG_ACTIVITY_NEW_TASK lets startActivity be called from a context that is
        // not an Activity.
        if (!isEncrypt) {
            final Intent security = new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS);
            security.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            security.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            security.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            getContext().startActivity(security);
        }
    }

    /**
     * Routes to the internal or external reflective call. Each call swallows its own errors, so
     * setting one storage never stops the other.
     */
    private void setUiPolicy(boolean isInternal, boolean encrypt) {
        getLogger().debugFormat("[SamsungStorageEncryptionProcessor][setPolicy] Setting UI policy for %s: %s",
                isInternal ? "internal" : "external",
                encrypt);

        if (isInternal) {
            enableInternalEncryptionUi(encrypt);
        } else {
            enableExternalEncryptionUi(encrypt);
        }
    }
}
