/*
 * Implements the base class's settings-app hooks through the polling blacklist manager. Disabling
 * adds the com.android.settings package to the named list SETTINGS_BLACKLIST and makes sure that
 * list is enabled. Enabling removes the package and turns the list off. Both paths end with
 * applyBlacklistSettings so the changed list takes effect.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.common.collect.ImmutableSet;

import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.PollingBlacklistManager;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Base class for implementing application control using settings app blocking as a mechanism.
 */
public abstract class ApplicationControlManagerWithSettingsControl extends BaseApplicationControlManager {

    /**
     * Both hooks use this one list name, so they always add to and remove from the same list.
     */
    @Legacy
    static final String SETTINGS_BLACKLIST = "SettingsApp";
    private final PollingBlacklistManager pollingBlacklistManager;

    protected ApplicationControlManagerWithSettingsControl(@NotNull final PollingBlacklistManager pollingBlacklistManager,
                                                           @NotNull final Logger logger,
                                                           @NotNull final ImmutableSet<String> disabledSettingsPackages) {
        super(logger, disabledSettingsPackages);
        this.pollingBlacklistManager = pollingBlacklistManager;
    }

    @NotNull
    public PollingBlacklistManager getPollingBlacklistManager() {
        return pollingBlacklistManager;
    }

    @Override
    protected void doDisableSettingsApplication() {
        // The package is added before the list is enabled, so the list is never active without it.
        // The flag is only flipped when its current state differs.
        pollingBlacklistManager.addBlockedPackage(SETTINGS_BLACKLIST, "com.android.settings");
        if (!pollingBlacklistManager.isEnabled(SETTINGS_BLACKLIST)) {
            pollingBlacklistManager.setEnabled(SETTINGS_BLACKLIST, true);
        }
        // This runs even when the list was already enabled, so the newly added package is picked
        // up.
        pollingBlacklistManager.applyBlacklistSettings();
    }

    @Override
    protected void doEnableSettingsApplication() {
        // This mirrors the disable path: the package is removed first, then the list is turned off
        // if it is on, then the change is applied.
        pollingBlacklistManager.removeBlockedPackage(SETTINGS_BLACKLIST, "com.android.settings");
        if (pollingBlacklistManager.isEnabled(SETTINGS_BLACKLIST)) {
            pollingBlacklistManager.setEnabled(SETTINGS_BLACKLIST, false);
        }
        pollingBlacklistManager.applyBlacklistSettings();
    }

}
