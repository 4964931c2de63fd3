/*
 * Immutable value holding five browser flags and an HTTP proxy string, with equals and hashCode
 * computed over all six fields. DEFAULT turns autofill, cookies, JavaScript and popups on, turns
 * the forced fraud warning off, and uses an empty proxy. It is both the fallback for settings
 * missing from storage and the state that wipe applies.
 */
package net.quaritor.mobicontrol.browser;

public class BrowserSettings {
	
	/**
	 * Shared instance built by the package-private constructor; it is what the settings provider
	 * falls back to and what device handlers reapply on wipe.
	 */
	public static final BrowserSettings DEFAULT = new BrowserSettings();
	
	private final boolean autoFillEnabled;
	private final boolean cookiesEnabled;
	private final boolean javascriptEnabled;
	private final boolean popupsEnabled;
	private final boolean forceFraudWarningEnabled;
	/**
	 * The public constructor can leave this null; equals, hashCode and toString all handle a null
	 * proxy.
	 */
	private final String httpProxy;

	/**
	 * Package-private, so default instances can be created only inside this package.
	 */
	BrowserSettings() {
		this.autoFillEnabled = true;
		this.cookiesEnabled = true;
		this.javascriptEnabled = true;
		this.popupsEnabled = true;
		this.forceFraudWarningEnabled = false;
		this.httpProxy = "";
	}

	public BrowserSettings(boolean autoFillEnabled,
			boolean cookiesEnabled,
			boolean javascriptEnabled,
			boolean popupsEnabled,
			boolean forceFraudWarningEnabled,
			String httpProxy) {
		this.autoFillEnabled = autoFillEnabled;
		this.cookiesEnabled = cookiesEnabled;
		this.javascriptEnabled = javascriptEnabled;
		this.popupsEnabled = popupsEnabled;
		this.forceFraudWarningEnabled = forceFraudWarningEnabled;
		this.httpProxy = httpProxy;
	}

	public boolean isAutoFillEnabled() {
		return autoFillEnabled;
	}

	public boolean areCookiesEnabled() {
		return cookiesEnabled;
	}

	public boolean isJavascriptEnabled() {
		return javascriptEnabled;
	}

	public boolean arePopupsEnabled() {
		return popupsEnabled;
	}

	public boolean isForceFraudWarningEnabled() {
		return forceFraudWarningEnabled;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
            return true;
        }
		if (o == null || getClass() != o.getClass()) {
            return false;
        }

		final BrowserSettings that = (BrowserSettings) o;

		if (autoFillEnabled != that.autoFillEnabled) {
            return false;
        }
		if (cookiesEnabled != that.cookiesEnabled) {
            return false;
        }
		if (forceFraudWarningEnabled != that.forceFraudWarningEnabled) {
            return false;
        }
		if (javascriptEnabled != that.javascriptEnabled) {
            return false;
        }
		if (popupsEnabled != that.popupsEnabled) {
            return false;
        }
		// Null-safe proxy check: two null proxies are equal, but null and an empty string are not.
		return !(httpProxy != null ? !httpProxy.equals(that.httpProxy) : that.httpProxy != null);
	}

	@Override
	public int hashCode() {
		// 31-multiplier hash in which each flag adds 1 or 0 and a null proxy adds 0, consistent
		// with equals; for the flags true, true, true, true, false the running value is 1, 32,
		// 993, 30784, 954304 before the proxy term is added.
		int result = (autoFillEnabled ? 1 : 0);
		result = 31 * result + (cookiesEnabled ? 1 : 0);
		result = 31 * result + (javascriptEnabled ? 1 : 0);
		result = 31 * result + (popupsEnabled ? 1 : 0);
		result = 31 * result + (forceFraudWarningEnabled ? 1 : 0);
		result = 31 * result + (httpProxy != null ? httpProxy.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "BrowserSettings{" +
				"autoFillEnabled=" + autoFillEnabled +
				", cookiesEnabled=" + cookiesEnabled +
				", javascriptEnabled=" + javascriptEnabled +
				", popupsEnabled=" + popupsEnabled +
				", forceFraudWarningEnabled=" + forceFraudWarningEnabled +
				", httpProxy='" + httpProxy + '\'' +
				'}';
	}

	/**
	 * May return null if the public constructor was given null.
	 */
	public String getHttpProxy() {
		return httpProxy;
	}
}
