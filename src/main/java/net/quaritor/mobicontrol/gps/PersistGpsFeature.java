/*
 * A persisted feature, stored under the PersistGps key, that forces GPS on and blocks changes to
 * it. When the post_startup lifecycle message arrives, receive runs the inherited apply. The
 * setFeatureState override either switches GPS on and registers the blocking observer, or only
 * removes the observer. getFeatureState reports the last state set.
 */
package net.quaritor.mobicontrol.gps;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageDeliveryException;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.settings.SettingsStorage;

@Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.lifecycle.post_startup"))
public class PersistGpsFeature extends BaseFeature implements MessageListener {

    private final GpsBlocker blocker;
    /**
     * Starts false and mirrors only the last setFeatureState call; this class never reads it back
     * from the settings storage.
     */
    private boolean gpsForced;

    @Inject
    PersistGpsFeature(
            final SettingsStorage settingsStorage,
            final Logger logger,
            final GpsBlocker blocker) {
        super(settingsStorage, BaseFeature.createKey("PersistGps"), logger);
        this.blocker = blocker;
    }

    @Override
    public boolean getFeatureState() {
        return gpsForced;
    }

    @Override
    protected void setFeatureState(boolean enable) {
        if (enable) {
            this.blocker.setGpsEnabled(true);
            // GPS is switched on before the observer is registered, so the observer starts from an
            // enabled state.
            this.blocker.blockGpsChange(true);
            getLogger().debug("[GPS] Forced GPS on");
            gpsForced = true;
        } else {
            // Disabling only stops the blocking; GPS stays in whatever state it is in.
            this.blocker.blockGpsChange(false);
            gpsForced = false;
        }
    }

    @Override
    public void receive(Message2 message) throws MessageDeliveryException {
        if (message.isDestination("net.quaritor.mobicontrol.lifecycle.post_startup")) {
            try {
                apply();
            } catch (FeatureException e) {
                // Wrapping the FeatureException lets the failure reach the message bus as a
                // delivery error instead of being lost.
                throw new MessageDeliveryException(e);
            }
        }
    }
}
