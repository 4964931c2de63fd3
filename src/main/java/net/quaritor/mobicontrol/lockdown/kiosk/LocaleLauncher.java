/*
 * Treats the URI host as a locale name and applies it through LocaleUpdater. A
 * LocaleChangeFailedException is only logged, and the handler still returns true. Any other
 * exception is logged with its cause and returns false, so callers see failure only for unexpected
 * errors.
 */
package net.quaritor.mobicontrol.lockdown.kiosk;

import android.content.Context;
import android.net.Uri;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.locale.LocaleChangeFailedException;
import net.quaritor.mobicontrol.locale.LocaleUpdater;
import net.quaritor.mobicontrol.lockdown.exceptions.LockdownException;
import net.quaritor.mobicontrol.logging.Logger;

public class LocaleLauncher extends UriLauncher {

    public static final String LOCALE = "setlocale";

    private final Logger logger;

    /**
     * Protected constructor that sets the Context
     *
     * @param context application context
     */
    @Inject
    protected LocaleLauncher(Context context, Logger logger) {
        super(context);
        this.logger = logger;
    }

    @Override
    boolean handleUri(Uri uri) throws LockdownException {
        String locale = uri.getHost();
        try {
            logger.debugFormat("[LocaleChangeLauncher][launch] Changing locale to %s", locale);
            LocaleUpdater.applyLocale(locale);
        } catch (LocaleChangeFailedException x) {
            logger.errorFormat(String.format("[LocaleChangeLauncher][launch]Invalid Locale: '%s'", (locale == null) ? "null" : locale));
        } catch (Exception e) {
            logger.error(String.format("[LocaleChangeLauncher][launch]Error changing locale to '%s'", locale), e);
            return false;
        }

        return true;
    }

}
