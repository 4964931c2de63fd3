/*
 * Keeps the agent's persistent state in SettingsStorage and reacts to lifecycle bus messages. Most
 * getters read a settings key with a fallback when it is missing, so an empty store does not make
 * them fail. On post-startup it resets the agent ID and reloads root certificates. When no
 * connection configuration exists, it also imports the setup values found by SetupFileFinder. The
 * device-ready message sets the config-ready flag, and an agent wipe clears connection, activation
 * and device state. Only the agent ID and the start time are held in memory.
 */
package net.quaritor.mobicontrol.agent;

import android.text.TextUtils;

import com.google.inject.Inject;

import java.util.Map;

import net.quaritor.comm.AgentConstants;
import net.quaritor.deployment.ConnectionSettings;
import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageDeliveryException;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.SubscriberMarker;
import net.quaritor.mobicontrol.util.KeyValueStore;
import net.quaritor.ssl.RootCertificateManager;

import org.jetbrains.annotations.NotNull;

@SubscriberMarker
public class AgentManager {

    @Legacy static final SettingsKey USER_NAME_SETTING = SettingsKey.forNameAndKey("_private", "UserName");
    @Legacy static final SettingsKey INTERNAL_MODE_SETTING = SettingsKey.forNameAndKey("Logging", "InternalMode");
    @Legacy static final SettingsKey CONFIG_READY_SETTING = SettingsKey.forNameAndKey("_private", "configReady");
    @Legacy static final SettingsKey ACTIVATION_STATE_SETTING = SettingsKey.forNameAndKey("Activation", "State");
    @Legacy static final SettingsKey AD_AUTH_TIMEOUT_SETTING = SettingsKey.forNameAndKey("Connection", "ADAuthenticationTimeOut");

    @Legacy static final SettingsKey CONFIG_FROM_SD_CARD_SETTING = SettingsKey.forNameAndKey("_private", "configReadFromSdCard");

    private final SettingsStorage storage;
    private final Logger logger;
    private final ConnectionSettings accessor;
    private final SetupFileFinder setupFileFinder;
    private final RootCertificateManager rootCertificateManager;
    /**
     * Set once in the constructor, so with the singleton binding it records when the manager was
     * first created, in milliseconds since the epoch.
     */
    private final long startTime;

    /**
     * Not persisted: it is null until set, and onPostStartup resets it to an empty string.
     */
    private String agentId;

    @Inject
    public AgentManager(@NotNull SettingsStorage storage,
                        @NotNull Logger logger,
                        @NotNull SetupFileFinder setupFileFinder,
                        @NotNull ConnectionSettings accessor,
                        @NotNull RootCertificateManager rootCertificateManager) {
        this.accessor = accessor;
        this.rootCertificateManager = rootCertificateManager;
        this.setupFileFinder = setupFileFinder;
        this.logger = logger;
        this.storage = storage;

        startTime = System.currentTimeMillis();
    }

	/**
	 * Determine if the current agent settings point to a server
     * @return <code>true</code> if an enrollment ID is specified
	 */
    public boolean hasServerAddress() {
        String enrollmentId = storage.getValue(AgentConstants.ENROLLMENT_ID_SETTING).getString().orNull();
        return !TextUtils.isEmpty(enrollmentId);
	}

    public boolean isNotActivated() {
        // A missing activation state counts as 0, so a fresh store reports not activated; any
        // non-zero state means activated.
        return storage.getValue(ACTIVATION_STATE_SETTING).getInteger().or(0) == 0;
    }

    /**
     * Returns the delay after which the AD authentication should time out.
     *
     * @param defaultValue default value if no set value for this setting can be found.
     * @return the ad authentication timeout period.
     */
    public int getAuthTimeout(int defaultValue) {
        return storage.getValue(AD_AUTH_TIMEOUT_SETTING).getInteger().or(defaultValue);
    }

    public boolean isRegistered() {
        // Registration depends only on ConnectionSettings holding a connection configuration, not
        // on the enrollment ID that hasServerAddress checks.
        return accessor.hasConnectionConfiguration();
    }

    /**
     * Reads the setup settings and imports them into the settings storage.
     */
    public synchronized void importSetupSettings() {
        KeyValueStore setup = setupFileFinder.readSetup();
        // A missing or empty setup returns here, which also skips the certificate reload.
        if (setup == null || setup.count() == 0) {
            return;
        }

        for (Map.Entry<String, Object> data : setup.getValues().entrySet()) {
            String key = data.getKey();
            Object value = data.getValue();
            // Keys arrive as the strings IniReader built with SettingsKey.toKeyString and are
            // parsed back into keys. Every value is stored as a string, whatever its original
            // type.
            storage.putValue(SettingsKey.parse(key), SettingsValue.fromString(value.toString()));
        }

        // Runs after all values are written, so certificates that came in with the setup are
        // picked up from storage.
        rootCertificateManager.importCertificatesFromSettingsStorage();
    }

    public String getUserName() {
        // An unset user name reads as an empty string, and getDefaultEmailAddress passes that on
        // unchanged.
        return storage.getValue(USER_NAME_SETTING).getString().or("");
    }

    /**
     * The address for an e-mail account that names none: the enrolled user's name.
     */
    public String getDefaultEmailAddress() {
        return getUserName();
    }

    public void setUserName(String userName) {
        storage.putValue(USER_NAME_SETTING, SettingsValue.fromString(userName));
    }

    public long getStartTime() {
        return startTime;
    }

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public boolean isInternalMode() {
        return storage.getValue(INTERNAL_MODE_SETTING).getBoolean().or(false);
    }

    public void setInternalMode(boolean internalMode) {
        storage.putValue(INTERNAL_MODE_SETTING, SettingsValue.fromBoolean(internalMode));
    }

    public boolean isConfigReady() {
        return storage.getValue(CONFIG_READY_SETTING).getBoolean().or(false);
    }

    @Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.lifecycle.post_startup"))
    public void onPostStartup() throws MessageDeliveryException {
        // The ID is reset on every startup and stays empty rather than null until something calls
        // setAgentId.
        setAgentId("");
        rootCertificateManager.importCertificatesFromSettingsStorage();
        // Setup values are imported only while the device lacks a connection configuration, so
        // startup does not overwrite a registered agent's settings with setup values.
        if (!isRegistered()) {
            importSetupSettings();
        }
    }

    @Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY"))
    public void onDeviceReady() {
        setConfigReady(true);
    }

    @Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.agentWipe"))
    public void onAgentWipe() {
        // Clear connection settings, configuration and activation state and the device sections.
        accessor.clearSettings();

        // Removing the keys, rather than writing false, makes isConfigReady and isNotActivated
        // fall back to their defaults of false and 0. The agent then reads as unconfigured and not
        // activated.
        storage.removeValue(CONFIG_READY_SETTING);
        storage.removeValue(ACTIVATION_STATE_SETTING);
        storage.removeSection("Device");
        storage.removeSection("Info");
    }

    /**
     * Stores whether the agent configuration has been received.
     *
     * @param isConfigReady value of the config ready flag.
     */
    public void setConfigReady(boolean isConfigReady) {
        // The debug message is logged for both true and false.
        logger.debug("[AgentManager] - Config Received");
        storage.putValue(CONFIG_READY_SETTING, SettingsValue.fromBoolean(isConfigReady));
    }
}
