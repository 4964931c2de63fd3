package net.quaritor.mobicontrol.gcm;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;
import com.google.inject.Inject;

import net.quaritor.comm.AgentConstants;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;

/**
 * Registration runs once the agent posts its post_startup message.
 */
@Subscribe(targets = {
        @MessageTarget(topic = "net.quaritor.mobicontrol.lifecycle.post_startup")
})
public class GcmHelper implements MessageListener {

    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    private final Context context;
    private final Logger logger;
    private final SettingsStorage settingsStorage;

    @Inject
    public GcmHelper(final Context context, final Logger logger, final SettingsStorage settingsStorage) {
        this.context = context;
        this.logger = logger;
        this.settingsStorage = settingsStorage;
    }

    @Override
    public void receive(final Message2 message) {
        try {
            // checkDevice and checkManifest throw when GCM is unusable. Any exception stores -7,
            // the same value as CODE_PHONE_NOT_SUPPORTED.
            GCMRegistrar.checkDevice(context);
            GCMRegistrar.checkManifest(context);
            final String regId = GCMRegistrar.getRegistrationId(context);
            // If already registered, the stored registration setting is left unchanged.
            if (GCMRegistrar.isRegistered(context)) {
                logger.infoFormat("[GCM][onCreate] - gcm already registered. regId: %s", regId);
            } else {
                GCMRegistrar.register(context, GcmHelper.GCM_SENDER_ID);
                // -2 equals CODE_SERVICE_NOT_AVAILABLE and stays until onRegistered or onError
                // overwrites it.
                settingsStorage.putValue(AgentConstants.GCM_REG_ID_SETTING, SettingsValue.fromInt(-2));
            }
        } catch (Exception e) {
            settingsStorage.putValue(AgentConstants.GCM_REG_ID_SETTING, SettingsValue.fromInt(-7));
        }
    }
}
