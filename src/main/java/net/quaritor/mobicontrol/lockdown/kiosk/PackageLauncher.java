package net.quaritor.mobicontrol.lockdown.kiosk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.lockdown.exceptions.LockdownException;

/**
 * This handler starts the intent action given as the URI host. A host without a dot
 * is prefixed with {@code net.quaritor.mobicontrol.}.
 */
public class PackageLauncher extends UriLauncher {

  public static final String ACTION = "action";

  @Inject
  protected PackageLauncher(Context context) {
    super(context);
  }

  @Override
  boolean handleUri(Uri uri) throws LockdownException {
    String packageName = uri.getHost();
    if (!packageName.contains(".")) {
      packageName = "net.quaritor.mobicontrol." + packageName;
    }
    Intent intent = new Intent(packageName);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    boolean launched;
    // Any failure to start, not only a missing activity, is reported as not handled.
    try {
      getContext().startActivity(intent);
      launched = true;
    } catch(Exception e) {
      launched = false;
    }
    return launched;
  }

}
