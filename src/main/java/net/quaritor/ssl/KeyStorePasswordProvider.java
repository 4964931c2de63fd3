/*
 * Derives the key store password from the site name and device class in the connection settings,
 * so the same pair always gives the same password and it is never stored. getPassword hashes the
 * pair with SHA-1 through getKeyStorePassword and doCalculatePassword and returns the text as a
 * char array. It returns null when either value is null or SHA-1 is unavailable. hasPassword is a
 * separate, stricter check that callers use before relying on the password.
 */
package net.quaritor.ssl;

import android.text.TextUtils;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.quaritor.deployment.ConnectionSettings;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.StringUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class KeyStorePasswordProvider {

    private final ConnectionSettings connectionSettings;
    private final Logger logger;

    @Inject
    public KeyStorePasswordProvider(@NotNull final ConnectionSettings connectionSettings, @NotNull final Logger logger) {
        this.connectionSettings = connectionSettings;
        this.logger = logger;
    }

    @Nullable
    public char[] getPassword() {
        Optional<String> keyStorePassword = Optional.fromNullable(getKeyStorePassword());
        if (keyStorePassword.isPresent()) {
            return keyStorePassword.get().toCharArray();
        }
        return null;
    }

    /**
     * True only when both values are non-null and non-empty; it does not run the hash.
     */
    public boolean hasPassword() {
        final String siteName = connectionSettings.getSiteName();
        final String deviceClass = connectionSettings.getDeviceClass();
        return !(TextUtils.isEmpty(siteName) || TextUtils.isEmpty(deviceClass));
    }

    @Nullable
    private String getKeyStorePassword() {
        String result = null;

        String siteName = connectionSettings.getSiteName();
        String deviceClass = connectionSettings.getDeviceClass();

        // Only null is rejected here, so empty values still produce a password even though
        // hasPassword reports false for them.
        if (null != siteName && null != deviceClass) {
            try {
                result = doCalculatePassword(siteName, deviceClass);
            } catch (NoSuchAlgorithmException e) {
                logger.error("Error calculating ssl store password:", e);
            }
        }

        return result;
    }

    private static String doCalculatePassword(final String siteName, final String deviceClass)
            throws NoSuchAlgorithmException {
        // getBytes uses the platform default charset, so for non-ASCII names the password depends
        // on that charset.
        byte[] siteBytes = siteName.getBytes();
        byte[] deviceClassBytes = deviceClass.getBytes();

        // The digest input is site, class, site, class, site in that order; changing the order or
        // the count changes every derived password.
        MessageDigest digest = MessageDigest.getInstance("SHA1");
        digest.reset();
        digest.update(siteBytes);
        digest.update(deviceClassBytes);
        digest.update(siteBytes);
        digest.update(deviceClassBytes);
        digest.update(siteBytes);

        byte[] result = digest.digest();

        // StringUtils.bytesToString turns the 20-byte SHA-1 result into the password text.
        return StringUtils.bytesToString(result);
    }
}
