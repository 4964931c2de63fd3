package net.quaritor.mobicontrol.signature;

import android.content.Context;
import android.util.Log;

import com.google.inject.Inject;

import org.jetbrains.annotations.NotNull;

/**
 * Detects whether the agent is signed with a release certificate or with the platform certificate.
 */
public class DeviceDetector {
    private final CertificateHasher certificateHasher;
    private final Context context;

    @Inject
    public DeviceDetector(@NotNull final Context context, @NotNull final CertificateHasher certificateHasher) {
        this.certificateHasher = certificateHasher;
        this.context = context;
    }

    /**
     * Checks if the agent is signed by one of the release certificates.
     *
     * @return <code>true</code> if a release certificate is used, <code>false</code> otherwise
     */
    public boolean isReleaseSignature() {
        // Stays null when the package lookup fails; the log line then prints "null".
        String signature = null;
        try {
            signature = certificateHasher.getSignatureHash(context.getPackageName());
        } catch (final SignatureException e) {
            Log.e("acme",
                    "[ApplicationSignatureDetector][isAcmeReleaseSignature] - unable to find android package to get signature: " + e.toString());
        }

        Log.i("acme", String.format("[ApplicationSignatureDetector][isAcmeReleaseSignature] - signature: %s", signature));
        // A null signature from a failed lookup matches neither constant, so lookup failure reads
        // as not a release build.
        return ReleaseSignatures.RELEASE_SIGNATURE_PRIMARY.equals(signature) ||
                ReleaseSignatures.RELEASE_SIGNATURE_SECONDARY.equals(signature);
    }

    /**
     * Checks if the app is signed by the device's platform key.
     *
     * @return <code>true</code> if the app has the same signature as the platform, <code>false</code> otherwise
     */
    public boolean matchesSystemSignature() {
        // Any lookup failure is logged and reported as no match rather than thrown.
        boolean matchesPlatformSignature = false;
        try {
            matchesPlatformSignature = matchesPlatformSignature();
        } catch (final SignatureException e) {
            Log.e("acme",
                    "[ApplicationSignatureDetector][matchesSystemSignature] - unable to find android package to get signature: " + e.toString());
        }
        return matchesPlatformSignature;
    }

    /**
     * Compares this package's certificate hash with the hash of the "android" package, which
     * carries the platform certificate; either lookup may throw.
     */
    private boolean matchesPlatformSignature() throws SignatureException {
        return certificateHasher.getSignatureHash(context.getPackageName()).equals(certificateHasher.getSignatureHash("android"));
    }
}
