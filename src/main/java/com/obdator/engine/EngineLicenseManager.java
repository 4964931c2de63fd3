package com.obdator.engine;

import android.content.Context;

import com.obdator.licensing.LicenseService;

/**
 * Licence of the anti-malware engine. A key counts only when the licence service accepts it; until
 * then every scan and definitions update stops at checkLicenseValid.
 */
public class EngineLicenseManager {

	/** Base of the licence errors. */
	public static class WRLicenseManagerException extends RuntimeException {
		public WRLicenseManagerException(String message) {
			super(message);
		}

		public WRLicenseManagerException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/** The licence service could not be asked, or answered something unknown. */
	public static class WRLicenseManagerUnexpectedError extends WRLicenseManagerException {
		public WRLicenseManagerUnexpectedError(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/** The licence service refused the key. */
	public static class WRLicenseManagerInvalidKeycode extends WRLicenseManagerException {
		public WRLicenseManagerInvalidKeycode(String message) {
			super(message);
		}
	}

	/** The licence service reports the licence as expired. */
	public static class WRLicenseManagerEngineLicenseExpired extends WRLicenseManagerException {
		public WRLicenseManagerEngineLicenseExpired(String message) {
			super(message);
		}
	}

	/** The licence could not be confirmed, or no licence was accepted. */
	public static class WRLicenseManagerLicenseCheckFailure extends WRLicenseManagerException {
		public WRLicenseManagerLicenseCheckFailure(String message) {
			super(message);
		}
	}

	/** Set only when the licence service accepted a key in this process. */
	private static boolean m_licenseValid = false;

	protected EngineLicenseManager() {
	}

	/**
	 * Asks the licence service about the key. Returns when it is accepted, otherwise throws the
	 * error for the refusal; any earlier licence is dropped first.
	 */
	public static void initLicense(Context context, String licenseKey) {
		synchronized (EngineLicenseManager.class) {
			// Cleared first, so a refused or failed check, which throws below, leaves no valid
			// licence behind.
			m_licenseValid = false;
		}
		// The preference mirrors the flag, but checkLicenseValid reads only the in-memory flag.
		// After a process restart, initLicense must run again.
		AppPreferencesEngine.setBooleanPreference(context, AppPreferencesEngine.PREF_LICENSE_VALIDATED, false);
		askLicenseService(LicenseService.Product.ENGINE, licenseKey);
		synchronized (EngineLicenseManager.class) {
			m_licenseValid = true;
		}
		AppPreferencesEngine.setBooleanPreference(context, AppPreferencesEngine.PREF_LICENSE_VALIDATED, true);
	}

	/**
	 * Throws WRLicenseManagerLicenseCheckFailure unless the licence service accepted a key.
	 */
	public static void checkLicenseValid(Context context) {
		synchronized (EngineLicenseManager.class) {
			if (m_licenseValid) {
				return;
			}
		}
		// This is a RuntimeException, so callers such as ActiveProtectionService catch
		// RuntimeException in order to stop.
		throw new WRLicenseManagerLicenseCheckFailure("No valid engine licence");
	}

	/**
	 * Returns when the licence service accepts the key for the product; otherwise throws the
	 * error that matches its answer.
	 */
	protected static void askLicenseService(LicenseService.Product product, String licenseKey) {
		LicenseService.Verdict verdict;
		try {
			verdict = LicenseService.validate(product, licenseKey);
		} catch (RuntimeException e) {
			// Any runtime failure of the service becomes WRLicenseManagerUnexpectedError, with the
			// failure as cause.
			throw new WRLicenseManagerUnexpectedError("Licence service failed", e);
		}
		// Logged before the null check, so a missing answer shows as null.
		Logging.i("Licence check for " + product + ": " + verdict);
		if (verdict == null) {
			throw new WRLicenseManagerUnexpectedError("No answer from the licence service", null);
		}
		switch (verdict) {
			case ACCEPTED:
				return;
			case INVALID_KEY:
				throw new WRLicenseManagerInvalidKeycode("The licence key was refused");
			case EXPIRED:
				throw new WRLicenseManagerEngineLicenseExpired("The licence has expired");
			// Any other verdict is treated as a failed check.
			default:
				throw new WRLicenseManagerLicenseCheckFailure("The licence could not be checked");
		}
	}
}
