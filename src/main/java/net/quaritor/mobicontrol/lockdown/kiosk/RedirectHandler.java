package net.quaritor.mobicontrol.lockdown.kiosk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import net.quaritor.mobicontrol.lockdown.exceptions.LockdownException;

/**
 * Abstract handler that knows how to launch a redirected intent by another schema.
 *
 * This handler is used for example to implement the {@code browser://} schema which opens into the browser
 * an url using an {@code http://} schema.
 */
public abstract class RedirectHandler extends UriLauncher {

  protected RedirectHandler(Context context) {
    super(context);
  }

  /**
   * A URI that does not match returns false, leaving it to the WebView. Launch failures propagate
   * to the router.
   */
  @Override
  boolean handleUri(Uri uri) throws LockdownException {
    if(matches(uri)) {
      Uri targetUri = buildTargetUri(uri);
      launchUri(targetUri);
      return true;
    } else {
      return false;
    }
  }

  protected abstract Uri buildTargetUri(Uri uri);

  protected abstract boolean matches(Uri uri);

  protected void launchUri(Uri targetUri) {
    Intent intent = new Intent(Intent.ACTION_VIEW, targetUri);
    // setFlags replaces all flags; NEW_TASK is required because the context may not be an
    // Activity.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    getContext().startActivity(intent);
  }
}
