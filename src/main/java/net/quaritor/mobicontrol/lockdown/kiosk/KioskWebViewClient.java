/*
 * WebViewClient for the kiosk page that works through the owning KioskActivity's package-visible
 * fields. It logs through the activity's logger, reloads the start page after a load error or a
 * blank page, and hands every navigation to the URL router. SSL errors are cancelled. HTTP auth
 * requests are stored on the activity and shown as its managed auth dialog.
 */
package net.quaritor.mobicontrol.lockdown.kiosk;

import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.lockdown.exceptions.LockdownException;

/**
 * KioskWebViewClient
 */
@Legacy
final class KioskWebViewClient extends WebViewClient {

    final KioskActivity activity;

    KioskWebViewClient(final KioskActivity activity) {
        this.activity = activity;
    }

    /*
     * (non-Javadoc)
     * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView, int, java.lang.String,
     * java.lang.String)
     */
    @Override
    public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
        // This runs for any failed load, so a page that cannot load always sends the kiosk back to
        // its start page.
        activity.logger.debugFormat("[KioskActivity$KioskWebViewClient][onReceivedError] " +
                "Get error from URL %s - %s", failingUrl, description);

        // navigate back to launching/default page
        activity.kioskWebView.loadStartPage();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView w, String url) {
        boolean result;
        try {
            // A true result means a handler consumed the URL and the WebView will not load it,
            // while false lets the WebView load the page itself. A LockdownException also counts
            // as consumed, so a URL whose launch failed is never loaded as a page.
            result = activity.kioskWebView.getUrlLauncher().route(url);
        } catch (LockdownException e) {
            Log.e("soti", "KioskLaunchers:", e);
            result = true;
        }

        if (!result) {
            // Called only for URLs the WebView is about to load itself.
            activity.kioskWebView.onUrlLoading();
        }

        return result;
    }

    @Override
    public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
        // Pages whose certificate fails validation are not loaded.
        handler.cancel();
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        activity.logger.debug("[KioskActivity$KioskWebViewClient][onReceivedHttpAuthRequest] " +
                "Got HTTP Auth request");
        // This must be stored before showDialog, because onCreateDialog reads activity.authHandler
        // to build the dialog.
        activity.authHandler = handler;

        Bundle bundle = new Bundle();
        bundle.putString("host", host);
        bundle.putString("realm", realm);

        // 2 is the activity's DLG_AUTH id. Host and realm travel in the bundle so that
        // onCreateDialog can put them in the dialog title.
        activity.showDialog(2, bundle);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if ("about:blank".equals(url)) {
            activity.logger.debug("[KioskWebView$KioskWebViewClient][onPageFinished] Navigated to blank page, reloading kiosk");
            activity.kioskWebView.loadStartPage();
        }
    }
}
