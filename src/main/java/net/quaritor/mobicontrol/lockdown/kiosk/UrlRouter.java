/*
 * Picks a UriLauncher for each URL the kiosk navigates to, looking it up in an injected map by the
 * trimmed, lower-cased scheme. route returns whether that launcher consumed the URL. A scheme with
 * no entry falls back to the INTENT launcher unless it is http or https; those get no launcher, so
 * the page loads normally. A NamedLockdownException is sent on the message bus as a device-error
 * message and the URL counts as unhandled, while any other failure is rethrown as a
 * LockdownException.
 */
package net.quaritor.mobicontrol.lockdown.kiosk;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.inject.Inject;

import java.util.Map;

import net.quaritor.comm.EventType;
import net.quaritor.mobicontrol.dsmessage.DsMessage;
import net.quaritor.mobicontrol.dsmessage.MessageLevel;
import net.quaritor.mobicontrol.lockdown.exceptions.LockdownException;
import net.quaritor.mobicontrol.lockdown.exceptions.NamedLockdownException;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageBusException;
import net.quaritor.mobicontrol.resources2.StringResourceIds;

/**
 * UrlRouter - defines behavior in response to kiosk application's URL navigation.
 *
 *
 */
public class UrlRouter implements UrlLauncher {

  private static final String HTTP = "http";
  private static final String HTTPS = "https";
  private final Context context;
  private final Map<String, UriLauncher> handlers;
  private final MessageBus messageBus;

  @Inject
  public UrlRouter(Context context, Map<String,UriLauncher> handlers, MessageBus messageBus) {
    this.context = context;
    this.handlers = handlers;
    this.messageBus = messageBus;
  }

  @Override
  public boolean route(String url) throws LockdownException {
    Uri uri = Uri.parse(url);
    UriLauncher launcher = findHandler(uri);
    if(launcher != null) {
      try {
        // True means the launcher consumed the URL. False lets the WebView load it as an ordinary
        // page.
        return launcher.handleUri(uri);
      } catch(NamedLockdownException e) {
        reportError(e);
        return false;
      } catch (Exception e) {
        // This wraps every other exception, including a LockdownException a launcher already
        // threw.
        throw new LockdownException(e);
      }
    }
    return false;
  }

  private UriLauncher findHandler(Uri uri) {
    String scheme = uri.getScheme();
    if(scheme != null) {
      // For example, " Tel " becomes "tel", so the map keys must be lower case to be found.
      scheme = scheme.trim().toLowerCase();

      if(handlers.containsKey(scheme)) {
        return handlers.get(scheme);
      } else if(!isHttpScheme(scheme)) {
        // Any other unmapped scheme goes to the INTENT entry. If the map has no such entry, get
        // returns null and the URL is treated as unhandled.
        return handlers.get(IntentHandler.INTENT);
      }
    }
    // A URL without a scheme, such as a relative path, gets no launcher and is left to the
    // WebView.
    return null;
  }

  private static boolean isHttpScheme(String scheme) {
    return HTTP.equals(scheme) || HTTPS.equals(scheme);
  }

  private void reportError(NamedLockdownException e) {
      // The failing name from the exception is inserted into the invalid-package-name text.
      String message = context.getString(StringResourceIds.msg_invalid_package_name, e.getName());

      try {
        messageBus.sendMessage(DsMessage.createLeveledBusMessage(
            message,
            EventType.DEVICE_ERROR,
            MessageLevel.ERROR));
      } catch (MessageBusException e1) {
        // A failed report is only logged, and route still returns false.
        Log.e("soti", "Failed sending report to DS.", e1);
      }
  }
}
