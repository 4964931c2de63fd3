package net.quaritor.mobicontrol.locale;

import android.app.ActivityManager;
import android.app.IActivityManager;
import android.content.res.Configuration;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Changes the device locale through the activity manager, as the language settings screen does.
 * The caller needs the CHANGE_CONFIGURATION permission, which only a privileged agent holds.
 */
public final class LocaleUpdater {

    private LocaleUpdater() {
    }

    /**
     * @param localeName language, or language and country joined by '_' or '-', e.g. "fr_CA"
     * @throws LocaleChangeFailedException when the name is not a locale or the change fails remotely
     */
    public static void applyLocale(final String localeName) throws LocaleChangeFailedException {
        final Locale locale = parseLocale(localeName);
        try {
            final IActivityManager activityManager = ActivityManager.getService();
            final Configuration configuration = activityManager.getConfiguration();
            // userSetLocale marks the locale as the user's choice, as the language settings screen
            // does.
            configuration.setLocale(locale);
            configuration.userSetLocale = true;
            activityManager.updatePersistentConfiguration(configuration);
        } catch (final RemoteException e) {
            throw new LocaleChangeFailedException(e);
        }
    }

    /**
     * Accepts "fr", "FR-ca" or " fr_CA " and returns fr or fr_CA. Rejects three parts, a blank
     * name and any part that is not ASCII letters.
     */
    static Locale parseLocale(final String localeName) throws LocaleChangeFailedException {
        if (TextUtils.isEmpty(localeName)) {
            throw new LocaleChangeFailedException("empty locale name");
        }
        // split drops trailing empty strings, so "fr_" gives just "fr" and is accepted. "_fr"
        // gives an empty first part and is rejected.
        final String[] parts = localeName.trim().split("[_-]");
        if (parts.length > 2 || !isLetters(parts[0], 2, 3) || (parts.length == 2 && !isLetters(parts[1], 2, 2))) {
            throw new LocaleChangeFailedException("invalid locale name: " + localeName);
        }
        // Case is mapped with Locale.US so the result does not depend on the device locale, where
        // a Turkish default would lower-case 'I' to a dotless i.
        return parts.length == 2 ? new Locale(parts[0].toLowerCase(Locale.US), parts[1].toUpperCase(Locale.US))
                : new Locale(parts[0].toLowerCase(Locale.US));
    }

    /**
     * ASCII letters only, so non-Latin letters fail even though Character.isLetter would accept
     * them.
     */
    private static boolean isLetters(final String text, final int minLength, final int maxLength) {
        if (text.length() < minLength || text.length() > maxLength) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))) {
                return false;
            }
        }
        return true;
    }
}
