package net.quaritor.mobicontrol.geofence;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.List;

import net.quaritor.comm.AgentConstants;
import net.quaritor.messaging.queue.ControllableMessageQueue;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageDeliveryException;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;

/**
 * Fires when the communication manager reports the device is ready, which triggers the resend of
 * stored alerts.
 */
@Subscribe(targets = {
    @MessageTarget(topic = "net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY")
})
public class GeofenceEventNotifier implements MessageListener {
    private final Logger logger;
    private final SettingsStorage settingsStore;
    private final ControllableMessageQueue messageSender;
    private final GeofenceAlertStorage alertStorage;

    @Inject
    public GeofenceEventNotifier(final Logger logger,
                                 final SettingsStorage settingsStore,
                                 final ControllableMessageQueue messageSender,
                                 final GeofenceAlertStorage alertStorage) {
        this.logger = logger;
        this.settingsStore = settingsStore;
        this.messageSender = messageSender;
        this.alertStorage = alertStorage;
    }

    public void onGeofenceAlert(final GeofenceAlert data) {
        // Sending and storing share a lock with the resend, so a new alert cannot be stored while
        // stored alerts are being drained and deleted.
        synchronized (this) {
            if (!sendToServer(data)) {
                alertStorage.store(data);
            }
        }
    }

    private boolean sendToServer(final GeofenceAlert data) {
        // The device name may be null when no ID is configured yet; it is passed on unchanged.
        final String deviceName = settingsStore.getValue(AgentConstants.DEVICE_ID_SETTING).getString().orNull();
        boolean result;
        try {
            // A false return or an IOException both count as unsent, so the caller stores the
            // alert.
            result = messageSender.send(data.toMessage(deviceName, logger));
        } catch (IOException e) {
            logger.error("[GeofenceEventNotifier][notifyServer] could not send messagebus to DS because of: ", e);
            result = false;
        }
        return result;
    }

    @Override
    public void receive(final Message2 message) throws MessageDeliveryException {
        sendPendingAlerts();
    }

    private void sendPendingAlerts() {
        synchronized (this) {
            final List<GeofenceAlert> dataItems = alertStorage.getPendingAlerts();
            for (final GeofenceAlert data : dataItems) {
                // Alerts that fail stay stored for the next ready event; each is deleted only
                // after a successful send.
                if (sendToServer(data)) {
                    alertStorage.delete(data);
                }
            }
        }
    }
}
