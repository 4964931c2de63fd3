package com.obdator.secureweb.client;

import android.content.Context;

import com.obdator.engine.EngineLicenseManager;
import com.obdator.licensing.LicenseService;

/**
 * Licence of the secure web client. A key counts only when the licence service accepts it; until
 * then every call to the secure web browser stops at checkLicenseValid. The licence errors are the
 * engine's (inherited member classes).
 */
public class SecureWebLicenseManager extends EngineLicenseManager {

	/** Set only when the licence service accepted a key in this process. */
	private static boolean m_licenseValid = false;

	private SecureWebLicenseManager() {
	}

	/**
	 * Asks the licence service about the key. Returns when it is accepted, otherwise throws the
	 * error for the refusal; any earlier licence is dropped first.
	 */
	public static void initLicense(Context context, String licenseKey) {
		synchronized (SecureWebLicenseManager.class) {
			m_licenseValid = false;
		}
		askLicenseService(LicenseService.Product.SECURE_WEB, licenseKey);
		synchronized (SecureWebLicenseManager.class) {
			m_licenseValid = true;
		}
	}

	/**
	 * Throws WRLicenseManagerLicenseCheckFailure unless the licence service accepted a key.
	 */
	public static void checkLicenseValid(Context context) {
		synchronized (SecureWebLicenseManager.class) {
			if (m_licenseValid) {
				return;
			}
		}
		throw new WRLicenseManagerLicenseCheckFailure("No valid secure web licence");
	}
}
