package com.obdator.engine;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;

/**
 * m_initialized is a plain static; once set true, nothing in this class sets it back to false.
 */
public class WRLicenseManager {
    // Signing certificate fingerprint of release builds
    public static final String WR_CERT_FINGERPRINT_RELEASE = "a895ed88821e7597ac9b8e4d7394d457";

    // Signing certificate fingerprint of debug builds
    // Debug flag is obtained in the isWebrootApp method by checking ApplicationInfo flags
    public static final String WR_CERT_FINGERPRINT_DEBUG = "5a543a348c3cb57f72a26943f03f1f94";

    // Stubbed out Webroot SDK license initialization method
    // No actual license key validation is used
    public static void initialize(String licenseKey) {
            // The key is not examined; any value, including null, marks the manager initialized.
            m_initialized = true;
    }

    // Set once initialize() is called or a Webroot signing certificate is found
    private static boolean m_initialized = false;

    public static boolean isLicensed(Context context) throws WRLicenseManager$WRLicenseManagerUninitialized {
        // The certificate check runs only while not yet initialized; a match sets the flag, so
        // later calls skip it.
        if (!m_initialized && !isWebrootApp(context)) {
            throw new WRLicenseManager$WRLicenseManagerUninitialized("Engine not initialized");
        }

        // Never returns false; the only negative outcome is the exception.
        return true;
    }

    public static boolean isWebrootApp(Context context) {
        //check the app's signing certificates against the Webroot fingerprints
        PackageManager pm = context.getPackageManager();
        if (null != pm) {
            ApplicationInfo ai;
            try {
                ai = pm.getApplicationInfo(context.getPackageName(), 0);
                ArrayList<Cert> customCertList = CertExtractor.getCerts(ai.sourceDir);
                if(customCertList.size() > 0) {
                    for (int i=0; i<customCertList.size(); i++) {
                        // check to see if debug mode is on and then check for the debug cert fingerprint
                        boolean isDebuggable =  (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
                        if (isDebuggable) {
                            if (customCertList.get(i).getCertChecksum()
                                    .equalsIgnoreCase(WRLicenseManager.WR_CERT_FINGERPRINT_DEBUG)) {
                                m_initialized = true;
                            }
                        }
                        else {
                            if (customCertList.get(i).getCertChecksum()
                                    .equalsIgnoreCase(WRLicenseManager.WR_CERT_FINGERPRINT_RELEASE)) {
                                m_initialized = true;
                            }
                        }
                    }

                }
                // Also true when an earlier call or initialize() already set the flag.
                return m_initialized;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        // Reached when there is no PackageManager or the package name is not found.
        return false;
    }

}
