/*
 * Parses the whole URL as an intent URI, strips the URI permission grant flags and starts the
 * result, refusing this app's own non-exported activities. A parse failure becomes a
 * LockdownException. A launch failure shows an "activity not found" toast first and then becomes a
 * LockdownException. UrlRouter also falls back to the launcher registered under this INTENT key
 * for any unmapped scheme other than http and https.
 */
package net.quaritor.mobicontrol.lockdown.kiosk;

import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import com.google.inject.Inject;

import java.net.URISyntaxException;

import net.quaritor.mobicontrol.lockdown.exceptions.LockdownCauseException;
import net.quaritor.mobicontrol.lockdown.exceptions.LockdownException;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.util.Preconditions2;

/**
 * This handler launches specified intent.
 * 
 */
public class IntentHandler extends UriLauncher {

    public static final String INTENT = "intent";

    @Inject
    public IntentHandler(final Context context) {
        super(context);
    }

    @Override
    public boolean handleUri(final Uri uri) throws LockdownException {
        try {
            final Intent intent = parseIntent(uri);
            launchActivity(intent);
            return true;
        } catch (final URISyntaxException e) {
            // A malformed intent URI shows no toast; the caller gets only the exception.
            throw new LockdownException(e);
        } catch (final LockdownCauseException e) {
            showToast(getContext().getString(StringResourceIds.str_activity_not_found));
            throw new LockdownException(e);
        }

    }

    protected Intent parseIntent(final Uri uri) throws URISyntaxException {
        final String url = uri.toString();
        final Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        // This clears whatever action parsing produced unless the URL text contains action=. The
        // result is that an intent keeps an action only when the URL spells one out.
        if (!url.contains("action=")) {
            if (intent != null) {
                intent.setAction(null);
            }
        }
        if (intent != null) {
            // Clearing the read and write grant bits means a launched intent never hands this
            // app's URI permissions to its target. All other flags are kept.
            intent.setFlags(intent.getFlags()
                    & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        }
        return intent;
    }

    private void launchActivity(final Intent intent) throws LockdownCauseException {
        try {
            Preconditions2.checkNotNull(intent, "intent Object can't be null.");

            Log.d("soti", String.format("[%s] launchActivity: %s", getClass().getSimpleName(), intent.toString()));
            // Throwing here reuses the catch below, so a blocked own activity gives the same toast
            // and exception as one that does not exist.
            if (isNonExportedOwnActivity(intent)) {
                throw new ActivityNotFoundException(intent.toString());
            }
            startIntent(intent);
        } catch (final Exception ex) {
            // Every failure, including the null check and startIntent, is wrapped as
            // LockdownCauseException. handleUri turns it into the toast plus a LockdownException.
            throw new LockdownCauseException(ex);
        }
    }

    private boolean isNonExportedOwnActivity(final Intent intent) {
        final ResolveInfo info = getContext().getPackageManager().resolveActivity(intent, 0);
        // True only when the intent resolves to an activity that is not exported and lives in this
        // same package. Unresolved intents and other packages' activities return false.
        return info != null && info.activityInfo != null
                && !info.activityInfo.exported
                && getContext().getPackageName().equals(info.activityInfo.packageName);
    }
}
