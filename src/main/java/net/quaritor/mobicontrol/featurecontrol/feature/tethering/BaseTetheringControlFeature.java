/*
 * Blocks one kind of tethering and keeps it blocked while the feature is on. setFeatureState
 * drives everything. Turning the feature on strips matching tethered interfaces. Turning it off
 * restores tethering unless the stored DisableAllTethering flag is set. In both cases the shared
 * tetherReceiver is registered or unregistered to match, and while registered it forwards
 * broadcasts to handleConflictIntent so a subclass can undo tethering that reappears. Subclasses
 * supply the interface regexes, the availability checks, the restore step and the broadcast
 * handling; the on/off state lives only in the in-memory enabled flag.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.tethering;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.BroadcastReceiver.BroadcastReceiverWrapper;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.featurecontrol.ReceiverRegistrar;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public abstract class BaseTetheringControlFeature extends BaseFeature {
    private final SettingsStorage settingsStorage;
    private final Context context;
    private final ConnectivityManager connectivityManager;
    private ReceiverRegistrar receiverRegistrar;
    /**
     * In-memory state returned by getFeatureState; starts false, is set by setFeatureState and is
     * cleared by rollback.
     */
    private boolean enabled;

    protected BaseTetheringControlFeature(@NotNull final Context context, @NotNull final SettingsStorage settingsStorage,
                                          @NotNull final String aTag, @NotNull final ConnectivityManager connectivityManager,
                                          @NotNull final Logger logger) {
        super(settingsStorage, createKey(aTag), logger);
        this.settingsStorage = settingsStorage;
        this.context = context;
        this.connectivityManager = connectivityManager;
        this.receiverRegistrar = new ReceiverRegistrar(context);
    }

    protected Context getContext() {
        return this.context;
    }

    @Override
    public boolean getFeatureState() {
        return enabled;
    }

    /**
     * Every registration uses the one tetherReceiver; callers pass the broadcast actions to listen
     * for.
     */
    protected void registerReceiver(@NotNull final String... actions) {
        receiverRegistrar.register(tetherReceiver, actions);
    }

    protected void unregisterReceiver() {
        receiverRegistrar.unregister();
    }

    /**
     * Stops listening and clears the flag before the base rollback, so a late broadcast is dropped
     * by the receiver's getFeatureState check.
     */
    @Override
    public void rollback() throws FeatureException {
        unregisterReceiver();
        enabled = false;
        super.rollback();
    }

    @Override
    protected void setFeatureState(boolean enabled) throws FeatureException {
        // Stripping happens only on enable and only if the platform reports tethering support;
        // otherwise a warning is logged, but the flag is still set below.
        if (enabled) {
            if (connectivityManager.isTetheringSupported()) {
                removeTetherInterfaces();
            } else {
                getLogger().warningFormat("[%s] Tethering not supported on device", getClass().getSimpleName());
            }
        }

        // Set before the receiver step because that step reads getFeatureState.
        this.enabled = enabled;

        // Restore only on disable, with tethering supported and no DisableAllTethering policy;
        // e.g. with that setting stored as true, turning this feature off leaves tethering
        // blocked.
        if (!enabled && connectivityManager.isTetheringSupported() && !isTetheringDisabledByPolicy(settingsStorage)) {
            restoreTethering();
        }

        if (getFeatureState()) {
            registerReceiver("android.net.conn.TETHER_STATE_CHANGED");
        } else {
            unregisterReceiver();
        }
    }

    public void applyFeatureState(boolean enable) throws FeatureException {
        setFeatureState(enable);
    }

    /**
     * Looks for the given interfaces from the tethered interfaces.
     *
     * @param tetheredInterfaces List of currently tethered interfaces.
     * @param iemparr            The interfaces we're looking for.
     * @return The interface that we're looking for, or null.
     */
    public static String findMatchingInterface(final String[] tetheredInterfaces, final String[] iemparr) {
        // Patterns are whole-string regexes via String.matches, and the outer loop walks the
        // tethered names, so the first tethered name in array order that matches any pattern wins;
        // e.g. tethered {"wlan0","rndis0"} with patterns {"rndis\\d"} returns "rndis0". Both
        // arrays must be non-null; an empty one yields null.
        for (String ts : tetheredInterfaces) {
            for (String iem : iemparr) {
                if (ts.matches(iem)) {
                    return ts;
                }
            }
        }

        return null;
    }

    /**
     * Untethers the first currently tethered interface that matches one of the given patterns,
     * if a non-empty interface name is found.
     *
     * @param ifn interface name pattern(s).
     */
    protected void untetherMatching(final Optional<String[]> ifn) {
        // An absent or empty pattern array does nothing, and at most one interface is untethered
        // per call.
        if(ifn.isPresent() && ifn.get().length > 0) {
            final String ifn1 = findMatchingInterface(connectivityManager.getTetheredIfaces(), ifn.get());
            if(ifn1 != null && ifn1.length() > 0) {
                connectivityManager.untether(ifn1);
            }
        }
    }

    protected ConnectivityManager getConnectivityManager() {
        return connectivityManager;
    }

    /**
     * Drops broadcasts while the feature is off or tethering is unsupported, and logs rather than
     * rethrows a FeatureException from the subclass handler.
     */
    private final BroadcastReceiver tetherReceiver = new BroadcastReceiverWrapper() {
        @Override
        public void onProcess(final Context context, final Intent intent) {
            if(!getFeatureState() || !getConnectivityManager().isTetheringSupported()) {
                return;
            }

            final Logger logger = getLogger();
            logger.debugFormat("[%s] @broadcastReceiver, {intent=%s}", getClass().getSimpleName(), intent);
            try {
                handleConflictIntent(context, intent);
            } catch (FeatureException e) {
                logger.error(String.format("[%s] broadcastReceiver, {intent=%s}", getClass().getSimpleName(), intent), e);
            }
        }
    };

    /**
     * Reads the DisableAllTethering key under DeviceFeature, treating a missing value as false.
     */
    private static boolean isTetheringDisabledByPolicy(@NotNull final SettingsStorage settingsStorage) {
        return settingsStorage.getValue(
                SettingsKey.forNameAndKey("DeviceFeature", "DisableAllTethering"))
                .getBoolean().or(false);
    }

    /**
     * Base step that subclasses call after their own disabling; getTetherableInterfaces is called
     * a second time only to log the patterns.
     */
    protected void removeTetherInterfaces() throws FeatureException {
        untetherMatching(getTetherableInterfaces());
        getLogger().debugFormat("[%s] Removed tether interface {%s}", getClass().getSimpleName(), getTetherableInterfaces());
    }

    protected abstract void handleConflictIntent(final Context context, final Intent intent) throws FeatureException;

    protected abstract boolean isTetheringAvailable();

    protected abstract boolean isInterfaceTethered();

    /**
     * Regexes of the interfaces this subclass handles; absent when the platform returns null.
     */
    protected abstract Optional<String[]> getTetherableInterfaces();

    protected abstract void restoreTethering() throws FeatureException;
}
