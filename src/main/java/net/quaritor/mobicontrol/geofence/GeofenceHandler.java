package net.quaritor.mobicontrol.geofence;

import android.location.Location;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.ExecutorQualifier;
import net.quaritor.mobicontrol.script.ScriptFileExecutor;
import net.quaritor.mobicontrol.storage.DeviceEnvironment;

/**
 * Handles geofence entry and exit transitions on location changes.
 */
public class GeofenceHandler {

    private final ScriptFileExecutor messageBus;
    private final DeviceEnvironment messageFactory;
    private final GeofenceEventNotifier notifier;
    private final Logger logger;

    @Inject
    public GeofenceHandler(@ExecutorQualifier final ScriptFileExecutor commandBus, final DeviceEnvironment messageFactory,
                           final GeofenceEventNotifier notifier, final Logger logger) {

        this.messageBus = commandBus;
        this.messageFactory = messageFactory;
        this.notifier = notifier;
        this.logger = logger;
    }

    /**
     * @param location current location
     * @param fence to update
     */
    public synchronized void handleLocationChange(final Location location, final Geofence fence) {
        // Cooldown skips checkTransition entirely, so the inside state is not updated while it
        // runs; the first check after cooldown compares against the state from before it.
        if (fence.isInCooldown()) {
            logger.debugFormat("[FenceHandler][handleLocationChangeForFence] Ignoring fence %s, it has change detected %s seconds ago", fence.getId(), fence.getSecondsSinceStateChange());
            return;
        }
        logger.debugFormat("[FenceHandler][handleLocationChangeForFence] No recent changes for fence %s", fence.getId());
        // checkTransition changes the fence's inside state, so it must run only once per location.
        final int transition = fence.checkTransition(location);
        if (transition != Geofence.STATE_ENTERED && transition != Geofence.STATE_EXITED) {
            return;
        }
        logger.debugFormat("[FenceHandler][handleLocationChangeForFence] Updating fence %s timeout", fence.getId());
        // Marked before the rules are notified, so the cooldown starts even if a rule execution
        // throws.
        fence.markStateChange();
        notifyRules(location, fence, Geofence.STATE_EXITED == transition);
    }

    private void notifyRules(final Location location, final Geofence fence, final boolean forExit) {
        for (final GeofenceRule rule : fence.getRules()) {
            // Exit rules fire only on exit and entry rules only on entry. Each matching rule both
            // runs its script and sends an alert.
            if (rule.isExit() == forExit) {
                messageBus.execute(rule.getMessage());
                sendAlert(LatLng.fromLocation(location), rule);
            }
        }
    }

    private void sendAlert(final LatLng location, final GeofenceRule rule) {
        final GeofenceAlert alert = GeofenceAlert.create(location, rule);
        notifier.onGeofenceAlert(alert);
    }
}
