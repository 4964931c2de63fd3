/*
 * Hands out one SettingsObserver per settings table, System or Secure. Each observer is created on
 * its first request and loads its initial snapshot before it is returned. Later requests get the
 * cached instance, so registering and unregistering through the same provider act on the same
 * observer object.
 */
package net.quaritor.mobicontrol.settingscontrol;

import android.content.Context;
import android.provider.Settings;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;

public class SettingsObserverProvider {
    private final Context context;
    private SettingsObserver secureSettingsObserver;
    private SettingsObserver systemSettingsObserver;
    private final MessageBus messageBus;
    private final Logger logger;

    @Inject
    public SettingsObserverProvider(Context context, MessageBus messageBus, Logger logger) {
        this.context = context;
        this.messageBus = messageBus;
        this.logger = logger;
    }

    /**
     * DEFAULT matches no case, so it returns null.
     */
    public SettingsObserver getSettingsObserver(SettingsType type) {
        SettingsObserver observer = null;
        switch (type) {
            case SYSTEM:
                if (systemSettingsObserver == null) {
                    systemSettingsObserver = new SettingsObserver(context.getContentResolver(), logger, messageBus, Settings.System.CONTENT_URI);
                    // The snapshot is taken at creation, so the first onChange compares against
                    // the table as it was when this observer was first requested.
                    systemSettingsObserver.loadLastConfig();
                }
                observer = systemSettingsObserver;
                break;
            case SECURE:
                if (secureSettingsObserver == null) {
                    secureSettingsObserver = new SettingsObserver(context.getContentResolver(), logger, messageBus, Settings.Secure.CONTENT_URI);
                    secureSettingsObserver.loadLastConfig();
                }
                observer = secureSettingsObserver;
                break;
            default:
                break;
        }

        return observer;
    }

    public static enum SettingsType {DEFAULT, SYSTEM, SECURE};

}
