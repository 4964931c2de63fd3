/*
 * Computes a SHA-1 fingerprint of an installed package's first signing certificate and returns it
 * as a hex string. getSignatureHash first asks the injected PackageManager for the package
 * together with its signatures, turning a missing package into SignatureException. It then digests
 * the encoded bytes of the first certificate.
 */
package net.quaritor.mobicontrol.signature;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.inject.Inject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.quaritor.mobicontrol.util.Preconditions2;
import net.quaritor.mobicontrol.util.StringUtils;

import org.jetbrains.annotations.NotNull;

public class CertificateHasher {
    
    /**
     * Algorithm name passed to MessageDigest. SHA-1 yields 20 bytes, so the hex result is 40
     * characters long.
     */
    public static final String SHA1_ALGORITHM = "SHA-1";
    private final PackageManager packageManager;

    @Inject
    public CertificateHasher(PackageManager packageManager) {
        this.packageManager = packageManager;
    }

    /**
     * Retrieve the SHA1 hash of the application's certificate
     *
     * @param packageName android package name to retrieve the signature for
     * @return SHA1 signature in format 38ACD18C795012FC5B86F487E2402B0E1FB29472
     * @throws SignatureException if an error occurs
     */
    public String getSignatureHash(final String packageName) throws SignatureException {
        final PackageInfo packageInfo = getPackageInfo(packageName);
        String retval;
        try {
            final MessageDigest digest = MessageDigest.getInstance(SHA1_ALGORITHM);

            // Only the first certificate is hashed. A package with no signatures digests empty
            // input instead, so callers still get a result of the same length.
            if (packageInfo.signatures.length > 0) {
                digest.update(packageInfo.signatures[0].toByteArray());
            } else {
                digest.update("".getBytes());
            }

            retval = StringUtils.toHexString(digest.digest());
        } catch (final NoSuchAlgorithmException ex) {
            Log.e("acme", String.format("[CertificateDetector][getSignatureHash] - No %s implementation on a device?", SHA1_ALGORITHM));
            // Without SHA-1 the method returns the decimal hashCode of the first signature, which
            // has a different format from the 40-character hex digest.
            retval = String.valueOf(packageInfo.signatures[0].hashCode());
        }
        return retval;
    }

    private PackageInfo getPackageInfo(@NotNull final String packageName) throws SignatureException {
        try {
            // GET_SIGNATURES is needed for PackageInfo.signatures to be filled in.
            // NameNotFoundException is rethrown as SignatureException, with the original kept as
            // the cause.
            final PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Preconditions2.checkState(packageInfo != null, "packageInfo can't be null for package " + packageName);
            return packageInfo;
        } catch (final PackageManager.NameNotFoundException ex) {
            throw new SignatureException("unable to find android package to get signature : ", ex);
        }
    }
}
