package net.quaritor.mobicontrol.security;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.util.functional.function.Predicate2;

/**
 * Checks the process that calls one of the agent's services by the signing certificates of its packages.
 */
public class CallerVerificationService {

    private final PackageManager packageManager;

    @Inject
    public CallerVerificationService(Context context) {
        this.packageManager = context.getPackageManager();
    }

    /**
     * @return true when a package of the calling uid has a signature the validator accepts
     */
    public boolean verifyCaller(int callingUid, Predicate2<byte[]> signatureValidator) throws CallerVerificationException {
        // A shared uid can map to several packages; one accepted signature from any of them is
        // enough.
        final String[] packages = packageManager.getPackagesForUid(callingUid);
        if (packages == null || packages.length == 0) {
            throw new CallerVerificationException("No package for uid " + callingUid);
        }
        for (String packageName : packages) {
            try {
                final PackageInfo info = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                // GET_SIGNATURES fills in the signing certificates; each one goes to the validator
                // as raw bytes.
                for (Signature signature : info.signatures) {
                    if (signatureValidator.test(signature.toByteArray())) {
                        return true;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // A package that cannot be found aborts the whole check instead of being skipped,
                // even if a later package would have matched.
                throw new CallerVerificationException("Package not found: " + packageName);
            }
        }
        return false;
    }
}
