package net.quaritor.mobicontrol.lockdown.kiosk;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.admin.AdminModeDirector;
import net.quaritor.mobicontrol.lockdown.LockdownProfile;
import net.quaritor.mobicontrol.lockdown.LockdownStorage;
import net.quaritor.mobicontrol.lockdown.exceptions.LockdownException;
import net.quaritor.mobicontrol.lockdown.template.TemplateRenderer;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * The kiosk browser: shows the rendered menu page of the active lockdown profile and hands every
 * link to the URL router first; only links the router leaves alone are loaded in place.
 */
public class KioskWebView {

    private final WebView webView;
    private final UrlLauncher urlLauncher;
    private final LockdownStorage storage;
    private final AdminModeDirector adminModeDirector;
    private final Logger logger;

    /**
     * True while the menu page is shown, false once the view navigates to a link.
     */
    private boolean onStartPage;

    /**
     * Reads its collaborators from the application injector, which must already exist when the
     * view is created.
     */
    public KioskWebView(final WebView webView, final UrlLauncher urlLauncher, final WebViewClient webViewClient) {
        this(webView, urlLauncher, webViewClient,
                BaseApplication.getInjector().getInstance(LockdownStorage.class),
                BaseApplication.getInjector().getInstance(AdminModeDirector.class),
                BaseApplication.getInjector().getInstance(Logger.class));
    }

    KioskWebView(final WebView webView, final UrlLauncher urlLauncher, final WebViewClient webViewClient,
                 final LockdownStorage storage, final AdminModeDirector adminModeDirector, final Logger logger) {
        this.webView = webView;
        this.urlLauncher = urlLauncher;
        this.storage = storage;
        this.adminModeDirector = adminModeDirector;
        this.logger = logger;

        // The client is set before any page loads, so the first link on the menu page already goes
        // through it.
        webView.setWebViewClient(webViewClient);
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
    }

    /**
     * Loads the menu page of the active profile, with the file URL of its template as base URL so
     * relative links and icons resolve in the template folder. The history URL is left empty, so
     * going back to the menu page arrives at about:blank, which reloads this page.
     */
    public void loadStartPage() {
        final WebSettings settings = webView.getSettings();
        // These settings are read from storage on every load, so changed kiosk settings take
        // effect on the next menu load.
        settings.setSaveFormData(storage.isSaveFormData());
        settings.setSavePassword(storage.isSavePasswords());
        settings.setGeolocationEnabled(storage.isLocationEnabled());

        final LockdownProfile profile = storage.getActiveProfile();
        if (profile == null) {
            logger.warning("[KioskWebView][loadStartPage] no active lockdown profile");
            // No base URL, so relative links on the placeholder page do not resolve.
            webView.loadDataWithBaseURL(null, TemplateRenderer.NOT_CONFIGURED_HTML, "text/html", "utf-8", null);
        } else {
            logger.debugFormat("[KioskWebView][loadStartPage] profile %s", profile.getProfileId());
            webView.loadDataWithBaseURL(profile.getFileUrl(), storage.getKioskMenuHtml(profile), "text/html", "utf-8", null);
        }
        // Set after the load call has been made. A link tapped on the menu clears it again through
        // onUrlLoading.
        onStartPage = true;
    }

    public void saveState(final Bundle outState) {
        webView.saveState(outState);
    }

    public void restoreState(final Bundle savedState) {
        webView.restoreState(savedState);
    }

    /**
     * Back moves through the pages opened from the kiosk; with no page left it returns to the menu.
     */
    public void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else if (!onStartPage) {
            loadStartPage();
        }
    }

    public void openAdminPanel() {
        adminModeDirector.attemptAdminMode();
    }

    /**
     * Opens a URI as if its link had been tapped: the router first, the view itself otherwise. It
     * may be called off the UI thread (auto-launch items arrive from the message bus).
     */
    public void applyUri(final String uri) {
        // Posted because a WebView may only be used on its UI thread. This also keeps onStartPage
        // on that one thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // route returns true when a launcher handled the URI, and the view then loads
                    // nothing.
                    if (!urlLauncher.route(uri)) {
                        // Cleared before loading, so a later goBack with no history returns to the
                        // menu.
                        onUrlLoading();
                        webView.loadUrl(uri);
                    }
                } catch (final LockdownException e) {
                    logger.error("[KioskWebView][applyUri] failed to launch " + uri, e);
                }
            }
        });
    }

    public UrlLauncher getUrlLauncher() {
        return urlLauncher;
    }

    /**
     * Called when the view itself is about to load a link.
     */
    public void onUrlLoading() {
        onStartPage = false;
    }
}
