/*
 * Implements the "watchsettings" command, which turns reporting of settings changes on or off.
 * With "on" it registers the cached System and Secure observers from SettingsObserverProvider on
 * their content URIs. With "off" it unregisters the same cached instances. Because the provider
 * caches its observers, both branches refer to the same objects across calls.
 */
package net.quaritor.mobicontrol.settingscontrol;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.provider.Settings;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;

public class WatchSettingsCommand implements Command {

    public static final String NAME = "watchsettings";
    public static final String ON_ARGUMENT = "on";
    public static final String OFF_ARGUMENT = "off";

    private final Logger logger;
    private final Context context;
    private final SettingsObserverProvider observerProvider;

    @Inject
    public WatchSettingsCommand(Context context, SettingsObserverProvider observerProvider, Logger logger) {
        this.logger = logger;
        this.context = context;
        this.observerProvider =  observerProvider;
    }

    @Override
    public CommandResult execute(String[] arguments) {
        // A null or empty argument array fails. Only the first argument is read, and any extra
        // ones are ignored.
        if (arguments == null || arguments.length == 0) {
           logger.debug("[WatchSettingsCommand] not enough parameters, expecting on or off");
           return CommandResult.FAILURE;
        }

        // Matching ignores case, so "ON", "On" and "on" all turn watching on.
        if (ON_ARGUMENT.equalsIgnoreCase(arguments[0].toLowerCase())) {
            registerObserver(Settings.System.CONTENT_URI, observerProvider.getSettingsObserver(SettingsObserverProvider.SettingsType.SYSTEM));
            registerObserver(Settings.Secure.CONTENT_URI, observerProvider.getSettingsObserver(SettingsObserverProvider.SettingsType.SECURE));
        } else if (OFF_ARGUMENT.equalsIgnoreCase(arguments[0].toLowerCase())) {
            unregisterObserver(observerProvider.getSettingsObserver(SettingsObserverProvider.SettingsType.SYSTEM));
            unregisterObserver(observerProvider.getSettingsObserver(SettingsObserverProvider.SettingsType.SECURE));
        } else {
            logger.debug("[WatchSettingsCommand] unknown parameter, expecting 'on' or 'off'");
            // Any other first argument fails without changing any registration.
            return CommandResult.FAILURE;
        }

         return CommandResult.SUCCESS;
    }

    private void unregisterObserver(ContentObserver observer) {
        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.unregisterContentObserver(observer);
    }

    private void registerObserver(Uri uri, SettingsObserver observer) {
        logger.debug("[WatchSettings] observer registered for System Settings");
        ContentResolver contentResolver = context.getContentResolver();
        // Passing true for notifyForDescendants means changes to any URI under the table's content
        // URI, such as a single setting, reach the observer.
        contentResolver.registerContentObserver(uri, true, observer);
    }
}
