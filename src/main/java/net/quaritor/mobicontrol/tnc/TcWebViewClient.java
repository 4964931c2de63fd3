/*
 * Keeps TcActivity's navigation inside its WebView and reacts to how loading ends. A finished page
 * cancels the timeout and swaps the progress bar for the content. An SSL error cancels the load. A
 * load error shows the error dialog. Each UI change first checks that the activity is still alive.
 */
package net.quaritor.mobicontrol.tnc;

import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class TcWebViewClient extends WebViewClient {
    final TcActivity activity;

    TcWebViewClient(TcActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Every link loads in this same view, building the history that TcActivity's back handling
        // walks with goBack.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        this.activity.logger.errorFormat("[TcActivity$TCClient][onReceivedSslError] Got SSL error: " + error);
        // The page with the SSL error is not shown; the error is only logged.
        handler.cancel();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if(this.activity.isActivityAlive) {
            // cancel the content load timeout
            this.activity.timeoutHandler.removeMessages(1);
            this.activity.webView.setVisibility(View.VISIBLE);
            this.activity.progressIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if(this.activity.isActivityAlive) {
            this.activity.showErrorDialog();
        }
    }
}
