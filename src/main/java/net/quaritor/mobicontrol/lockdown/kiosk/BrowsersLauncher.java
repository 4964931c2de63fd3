package net.quaritor.mobicontrol.lockdown.kiosk;

import android.content.Context;
import android.net.Uri;

import javax.inject.Inject;

public class BrowsersLauncher extends RedirectHandler {

    public static final String BROWSERS = "browsers";
    private static final String HTTPS_SCHEME = "https";

    @Inject
    protected BrowsersLauncher(Context context) {
        super(context);
    }

    @Override
    protected Uri buildTargetUri(Uri uri) {
        return uri.buildUpon().scheme(HTTPS_SCHEME).build();
    }

    @Override
    protected boolean matches(Uri uri) {
        // Throws if the URI has no scheme, since getScheme then returns null.
        return uri.getScheme().equalsIgnoreCase(BROWSERS);
    }
}
