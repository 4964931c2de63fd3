/*
 * Handles device configuration messages in two stages: shared fields such as device identity,
 * site, TLS, pulse interval, legacy server list, catalogue URL and activation state are written to
 * settings storage first, then the subclass's applySettings gets the same key-value config. Plain
 * values go through one SettingsStorage, and server lists through a DeploymentStorage wrapped
 * around that same storage. After both stages the message is sent back as a response, unless it is
 * a notification that is not standard.
 */
package net.quaritor.a.handlers;

import android.text.TextUtils;

import java.util.Map;
import java.util.Set;

import net.quaritor.comm.AgentConstants;
import net.quaritor.comm.CommException;
import net.quaritor.comm.DeviceConfigMessage;
import net.quaritor.deployment.ConnectionSettings;
import net.quaritor.deployment.DeploymentServerList;
import net.quaritor.deployment.DeploymentStorage;
import net.quaritor.deployment.ServerRole;
import net.quaritor.messaging.queue.ControllableMessageQueue;
import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsSection;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;
import net.quaritor.mobicontrol.util.KeyValueStore;
import net.quaritor.mobicontrol.util.Preconditions2;

/**
 * Base handler for device configuration messages: applies the common settings and lets subclasses apply the rest.
 */
public abstract class ConfigHandlerBase extends MessageHandlerBase<DeviceConfigMessage>
{
    /**
     * Config key whose integer value drives setPulseDelay.
     */
    @Legacy
    static final String PULSE = "Pulse";

    private final ConnectionSettings connectionSettings;
    private final SettingsStorage storage;

    /**
     * Server-list view over the same storage, used to compare and save the primary servers.
     */
    private final DeploymentStorage connectionStore;

    protected ConfigHandlerBase(
        ControllableMessageQueue messageQueue,
        ConnectionSettings connectionSettings,
        SettingsStorage storage,
        Logger logger)
    {
        super(messageQueue, logger);

        Preconditions2.checkNotNull(connectionSettings, "connectionSettings parameter can't be null.");
        Preconditions2.checkNotNull(storage, "storage parameter can't be null.");

        this.connectionSettings = connectionSettings;
        this.storage = storage;

        // Built here so it shares the storage instance checked above.
        connectionStore = new DeploymentStorage(storage);
    }

    @Override
    public void process(DeviceConfigMessage message) throws CommException
    {
        KeyValueStore settings = message.getConfig();

        // Order is fixed: common fields are written before the subclass applies its own settings
        // from the same config.
        applyDeviceConfig(message);
        applySettings(settings);

        // Notifications get a reply only when standard; any other message is answered.
        if (message.isNotification())
        {
            if (message.isStandard())
            {
                sendAsResponse(message);
            }
        }
        else
        {
            sendAsResponse(message);
        }
    }

    /**
     * Fields in the config that are common for classes that inherit from {@link ConfigHandlerBase}.
     */
    protected void applyDeviceConfig(DeviceConfigMessage message)

    {
        // Each key below is copied only when present: a null lookup leaves the stored value
        // untouched, so a partial config overwrites only what it carries.
        final KeyValueStore settings = message.getConfig();
        logConfig(settings);

        String deviceId = settings.getString("DeviceID");
        if (deviceId != null)
        {
            storage.putValue(AgentConstants.DEVICE_ID_SETTING, SettingsValue.fromString(deviceId));
        }

        String deviceName = settings.getString("DeviceName");
        if (deviceName != null)
        {
            getLogger().info("[DeviceConfigHandlerBase]Renaming device to: " + deviceName);
            storage.putValue(AgentConstants.DEVICE_NAME_SETTING, SettingsValue.fromString(settings.getString("DeviceName")));
        }

        String siteName = settings.getString(AgentConstants.SITE_NAME_KEY);
        if (siteName != null)
        {
            storage.putValue(AgentConstants.SITE_NAME_SETTING, SettingsValue.fromString(siteName));
        }

        String deviceClass = settings.getString("DeviceClass");
        if (deviceClass != null)
        {
            storage.putValue(AgentConstants.DEVICE_CLASS_SETTING, SettingsValue.fromString(deviceClass));
        }

        String devLocation = settings.getString("DevLocation");
        if (devLocation != null)
        {
            storage.putValue(AgentConstants.DEV_LOCATION_SETTING, SettingsValue.fromString(devLocation));
        }

        String tls = settings.getString("TLS");
        if (tls != null)
        {
            storage.putValue(AgentConstants.TLS_SETTING, SettingsValue.fromString(tls));
        }

        Integer pulseDelay = settings.getInteger(PULSE);
        if (pulseDelay != null)
        {
            setPulseDelay(pulseDelay);
        }

        // An empty legacy server list leaves the stored connection alone.
        DeploymentServerList logicalServers = DeploymentStorage.loadLegacyServers(settings);
        if (!logicalServers.isEmpty())
        {
            applyConnection(logicalServers);
        }

        String url = settings.getString("CatalogURL");
        if (url != null)
        {
            storage.putValue(SettingsKey.forNameAndKey("AppCatalogue", "CatalogURL"), SettingsValue.fromString(url));
        }

        // Unlike the keys above, an empty string is skipped here as well as a missing one.
        String state = settings.getString("WebRootActivationState");
        if (!TextUtils.isEmpty(state))
        {
            storage.putValue(SettingsKey.forNameAndKey("Activation", "State"), SettingsValue.fromString(state));
        }
    }

    /**
     * Writes every config entry to the debug log, one line per key.
     */
    private void logConfig(KeyValueStore settings)
    {
        final Logger log = getLogger();
        final Set<Map.Entry<String, Object>> settingsSet = settings.getValues().entrySet();
        for (Map.Entry<String, Object> entry : settingsSet)
        {
            log.debug("conf: [" + entry.getKey() + "," + entry.getValue());
        }
    }

    /**
     * Called after the common fields are applied, with the same config store.
     */
    protected abstract void applySettings(KeyValueStore settings);

    /**
     * Adds a margin of one fifth of the pulse, but at least 10000, to the pulse itself. E.g. pulse
     * 60000 gives 60000/5 = 12000, so the interval is 72000; pulse 20000 gives 4000, raised to
     * 10000, so the interval is 30000.
     */
    private void setPulseDelay(int pulseDelay)
    {
        final int heartBeatDelayMax = 10000;
        final int heartBeatDelayRatio = 5;
        final int delay = Math.max(pulseDelay / heartBeatDelayRatio, heartBeatDelayMax);
        connectionSettings.setPulseInterval(pulseDelay + delay);
    }

    /**
     * Writes the servers only when they differ from the stored primary list, backing up the
     * current Connection section to ConnBak first; an unchanged list touches nothing, so a resent
     * config does not overwrite the backup.
     */
    private void applyConnection(DeploymentServerList logicalServers)
    {
        if (!logicalServers.equals(connectionStore.loadServers(ServerRole.PRIMARY)))
        {
            backupSetting(storage, "Connection", "ConnBak");
            connectionStore.saveServers(ServerRole.PRIMARY, logicalServers);
        }
    }


    /**
     * Moves section from into section to: the copy is built from the source before either section
     * is removed, and the existing target section is removed before the copy is saved.
     */
    private void backupSetting(SettingsStorage storage, String from, String to)
    {
        SettingsSection source = storage.getSection(from);
        SettingsSection copy = new SettingsSection(to, source);
        storage.removeSection(from);
        storage.removeSection(to);
        storage.saveSection(copy);
    }
}
