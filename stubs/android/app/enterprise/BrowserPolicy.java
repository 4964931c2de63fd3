// Stand-in for the vendor enterprise SDK's browser policy (android.app.enterprise.BrowserPolicy):
// keeps the browser settings and the HTTP proxy the calls set.
package android.app.enterprise;


public class BrowserPolicy {

    private final EnterpriseDevice device;

    BrowserPolicy(final EnterpriseDevice device) {
        this.device = device;
    }

    public boolean setAutoFillSetting(final boolean value) {
        return device.setFlag("browser.autoFill", value);
    }

    public boolean setCookiesSetting(final boolean value) {
        return device.setFlag("browser.cookies", value);
    }

    public boolean setJavaScriptSetting(final boolean value) {
        return device.setFlag("browser.javaScript", value);
    }

    public boolean setPopupsSetting(final boolean value) {
        return device.setFlag("browser.popups", value);
    }

    public boolean setForceFraudWarningSetting(final boolean value) {
        return device.setFlag("browser.fraudWarning", value);
    }

    public boolean setHttpProxy(final String proxy) {
        device.put("browser.httpProxy", proxy);
        return true;
    }

    public boolean clearHttpProxy() {
        device.put("browser.httpProxy", null);
        return true;
    }

}
