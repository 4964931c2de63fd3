/*
 * Implements credential storage on top of the device vendor's MDM manager, with every call made as
 * the injected admin component. installCredential installs the bytes under the alias plus a type
 * suffix and treats a return code of 1 as success. setCredentialEnabled uninstalls the alias and
 * reports whether it is gone. deleteCredential always returns false.
 */
package net.quaritor.mobicontrol.certificate;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.lge.mdm.LGMDMManager;

import javax.inject.Singleton;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

@Singleton
public class LgCredentialStorage implements CredentialStorage {

    private final LGMDMManager lgMdmManager;
    private final ComponentName adminComponent;
    private final Logger logger;

    @Inject
    public LgCredentialStorage(@NotNull final LGMDMManager lgMdmManager, @Admin @NotNull final ComponentName adminComponent, @NotNull final Logger logger) {
        this.lgMdmManager = lgMdmManager;
        this.adminComponent = adminComponent;
        this.logger = logger;
    }

    @Override
    public boolean installCredential(final String alias, final byte[] certValue, final String certType, final String password) {

        // PKCS12 gets the .p12 suffix and every other type gets .crt, so alias wifi with type CERT
        // installs as wifi.crt.
        final String suffix = certType.equals("PKCS12") ? ".p12" : ".crt";
        final int ret = lgMdmManager.installCertificate(adminComponent, certValue, password, alias + suffix);
        // If the install reports success but the alias is missing from the listed ids, only a
        // warning is logged and the method still returns true.
        if (ret == 1 && !lgMdmManager.enumCertificateId(adminComponent).contains(alias)) {
            logger.warningFormat("[LgCredentialStorageManager][installCertificate] Installation {alias='%s'} reports successful, but list does not contain required alias", alias);
        }
        logger.infoFormat("[LgCredentialStorageManager][installCertificate] Result info for alias=%s: %s", alias, ret);
        return ret == 1;
    }

    @Override
    public boolean setCredentialEnabled(final String alias, final boolean isEnabled) {
        // isEnabled is not read: the alias is uninstalled either way, and true means it no longer
        // appears among the listed ids.
        lgMdmManager.uninstallCertificate(adminComponent, alias);
        return !lgMdmManager.enumCertificateId(adminComponent).contains(alias);
    }

    @Override
    public boolean deleteCredential(final String alias) {
        // Not supported!
        return false;
    }
}
