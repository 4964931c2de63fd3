package net.quaritor.mobicontrol.configuration;

import android.content.res.Configuration;
import android.os.Bundle;

import net.quaritor.mobicontrol.messagebus.Message2;

/**
 * Bus messages about a change of the device configuration (locale, orientation, ...).
 */
public final class ConfigurationMessages {
    public static final String CONFIGURATION_CHANGED = "net.quaritor.mobicontrol.configuration.CHANGED";
    public static final String CONFIGURATION = "configuration";

    private ConfigurationMessages() {
    }

    /**
     * A message on topic {@link #CONFIGURATION_CHANGED} carrying the new configuration under
     * {@link #CONFIGURATION}.
     */
    public static Message2 create(Configuration configuration) {
        Bundle data = new Bundle();
        data.putParcelable(CONFIGURATION, configuration);
        return new Message2(CONFIGURATION_CHANGED, null, data);
    }
}
