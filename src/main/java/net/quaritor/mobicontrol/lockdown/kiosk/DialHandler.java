package net.quaritor.mobicontrol.lockdown.kiosk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.resources2.StringResourceIds;

/**
 * <p>
 * This handler places a phone call to the number given as the URI host
 * </p>
 * 
 */
public class DialHandler extends UriLauncher {

    public static final String DIAL = "dial";

    @Inject
    public DialHandler(final Context context) {
        super(context);
    }

    @Override
    public boolean handleUri(final Uri uri) {
        // Every exception from building or starting the intent is caught here, so a failed call
        // never interrupts kiosk navigation.
        try {
            dial(uri);
        } catch (final Exception e) {
            showToast(getContext().getString(StringResourceIds.kiosk_phone_not_avail));
        }
        // Mark as handled
        return true;
    }

    private void dial(final Uri uri) {
        final Intent i = buildDialIntent(uri);
        startIntent(i);
    }

    private static Intent buildDialIntent(final Uri uri) {
        final Intent i = new Intent("android.intent.action.CALL");
        i.setData(Uri.parse("tel:" + uri.getHost()));
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;
    }
}
