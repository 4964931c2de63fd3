package net.quaritor.mobicontrol.lockdown.kiosk;

import android.content.Context;
import android.net.Uri;

import javax.inject.Inject;

/**
 * Handles the {@code browser://&lt;url&gt;} schema.
 *
 */
public class BrowserHandler extends RedirectHandler {

  public static final String BROWSER = "browser";
  private static final String HTTP_SCHEME = "http";

  @Inject
  protected BrowserHandler(Context context) {
    super(context);
  }

  @Override
  protected boolean matches(Uri uri) {
    return uri.getScheme().equalsIgnoreCase(BROWSER);
  }

  @Override
  protected Uri buildTargetUri(Uri uri) {
    return uri.buildUpon().scheme(HTTP_SCHEME).build();
  }
}
