/*
 * Reads and writes the agent's connection settings in SettingsStorage, and hands the primary and
 * backup deployment server lists to DeploymentStorage. When a key is unset, the getters fall back
 * to built-in defaults: TLS on, reconnect allowed, a pulse interval of 90000 and a retry delay of
 * 30000. createDefaultServerList takes its enrollment address from a stored server name, or else
 * from the InternalMode flag. promoteServer swaps the two stored lists. clearSettings wipes the
 * server sections and every key the getters read except InternalMode.
 */
package net.quaritor.deployment;

import android.text.TextUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides accessor methods to connection settings.
 */
@Singleton
public class ConnectionSettings {

    /**
     * Returned by getPulseInterval when Pulse is unset: 90 * 1000 = 90000.
     */
    @Legacy
    static final int DEFAULT_PULSE_INTERVAL = 90 * 1000;
    /**
     * Returned by getRetryDelay when RetryDelay is unset: 30 * 1000 = 30000.
     */
    @Legacy
    static final int DEFAULT_RETRY_DELAY = 30 * 1000;
    @Legacy
    static final String TLS_PROTOCOL = "TLS";
    /**
     * Fallback enrollment addresses in host:port form. DeploymentServer.parse splits them, giving
     * port 443 for the production address and port 5497 for the staging one.
     */
    @Legacy
    static final String PRODUCTION_ENROLL_SERVER = "registration.example:443";
    @Legacy
    static final String DEV_ENROLL_SERVER = "staging-registration.example:5497";

    @Legacy
    static final SettingsKey PULSE_KEY = SettingsKey.forNameAndKey("_private", "Pulse");
    @Legacy
    static final SettingsKey RETRY_DELAY_KEY = SettingsKey.forNameAndKey("Comm", "RetryDelay");
    @Legacy
    static final SettingsKey SERVER_NAME_KEY = SettingsKey.forNameAndKey("Enrolment", "ServerName");
    /**
     * Read only by hasConnectionConfiguration and removed by clearSettings.
     */
    @Legacy
    static final SettingsKey DEPLOY_SERVER_KEY = SettingsKey.forNameAndKey("Connection", "DeploySvr1");
    @Legacy
    static final SettingsKey SITE_NAME_KEY = SettingsKey.forNameAndKey("Info", "SiteName");
    @Legacy
    static final SettingsKey DEVICE_CLASS_KEY = SettingsKey.forNameAndKey("Device", "DeviceClass");
    @Legacy
    static final SettingsKey DEVICE_NAME_KEY = SettingsKey.forNameAndKey("Device", "DeviceName");
    @Legacy
    static final SettingsKey DISABLE_RECONNECT_KEY = SettingsKey.forNameAndKey("_private", "disableReconnect");
    @Legacy
    static final SettingsKey TLS_KEY = SettingsKey.forNameAndKey("Comm", "TLS");
    /**
     * clearSettings does not remove this key, so the choice made in getEnrollmentServer survives a
     * clear.
     */
    @Legacy
    static final SettingsKey INTERNAL_MODE_KEY = SettingsKey.forNameAndKey("Logging", "InternalMode");

    private final SettingsStorage storage;
    private final DeploymentStorage deploymentStorage;

    private final Logger logger;

    @Inject
    public ConnectionSettings(@NotNull final SettingsStorage storage,
                              @NotNull final DeploymentStorage deploymentStorage,
                              @NotNull final Logger logger) {

        this.storage = storage;
        this.deploymentStorage = deploymentStorage;
        this.logger = logger;
    }

    public boolean isTlsEnabled() {
        // An unset TLS key means TLS is on.
        return storage.getValue(TLS_KEY).getBoolean().or(Boolean.TRUE);
    }

    /**
     * Builds a one-entry list from the stored Enrolment/ServerName, or from the
     * InternalMode-chosen enrollment server when that is unset. The entry is parsed at priority 0
     * as a non-backup server. With nothing stored and InternalMode off, the entry is host
     * registration.example, port 443.
     */
    public DeploymentServerList createDefaultServerList() {
        String enrollServer = getEnrollmentServer();
        String serverName = storage.getValue(SERVER_NAME_KEY).getString().or(enrollServer);
        final DeploymentServerList list = DeploymentServerList.createEmpty();
        list.add(DeploymentServer.parse(serverName, 0, false));
        return list;
    }

    public DeploymentServerList getAllServers() {
        return deploymentStorage.loadAll();
    }

    /**
     * Membership uses DeploymentServer.equals, so host, port, priority and backup flag must all
     * match. Servers loaded from the primary section carry backup false, so an argument with
     * backup true never matches.
     */
    public boolean containsPrimaryServer(final DeploymentServer server) {
        return deploymentStorage.loadServers(ServerRole.PRIMARY).contains(server);
    }

    /**
     * If the server is already primary, nothing changes. Otherwise the stored primary and backup
     * lists swap, even when the server is in neither list. Both lists are loaded before either
     * section is removed, because the removals would erase the data being swapped. saveServers
     * stores only addresses, so on the next load each server takes its backup flag from its new
     * role. The method is synchronized, so two promotions on this instance cannot interleave their
     * loads and writes.
     */
    public synchronized void promoteServer(final DeploymentServer server) {
        final DeploymentServerList primary = deploymentStorage.loadServers(ServerRole.PRIMARY);
        if (!primary.contains(server)) {
            final DeploymentServerList backup = deploymentStorage.loadServers(ServerRole.BACKUP);
            storage.removeSection(ServerRole.PRIMARY.getName());
            storage.removeSection(ServerRole.BACKUP.getName());
            deploymentStorage.saveServers(ServerRole.PRIMARY, backup);
            deploymentStorage.saveServers(ServerRole.BACKUP, primary);
        }
    }

    public int getPulseInterval() {
        return storage.getValue(PULSE_KEY).getInteger().or(DEFAULT_PULSE_INTERVAL);
    }

    public void setPulseInterval(final int pulseInterval) {
        storage.putValue(PULSE_KEY, SettingsValue.fromInt(pulseInterval));
    }

    public int getRetryDelay() {
        return storage.getValue(RETRY_DELAY_KEY).getInteger().or(DEFAULT_RETRY_DELAY);
    }

    /**
     * Returns true only when the deploy server and the site name are both non-empty and at least
     * one of device name or device class is non-empty. Example: server "a", site "s", class empty
     * and name "n" give true. A set server with an empty site gives false whatever the device
     * info.
     */
    public boolean hasConnectionConfiguration() {
        logger.debug("[ConnectionSettings][hasConnectionConfiguration] - begin");

        final String server = storage.getValue(DEPLOY_SERVER_KEY).getString().orNull();
        final String siteName = storage.getValue(SITE_NAME_KEY).getString().orNull();

        //Optional settings. one of them is required
        final String deviceClass = storage.getValue(DEVICE_CLASS_KEY).getString().orNull();
        final String agentName = storage.getValue(DEVICE_NAME_KEY).getString().orNull();

        final boolean serverAndSite = !TextUtils.isEmpty(server) && !TextUtils.isEmpty(siteName);
        final boolean deviceInfo = !(TextUtils.isEmpty(agentName) && TextUtils.isEmpty(deviceClass));

        logger.debugFormat("[ConnectionSettings][hasConnectionConfiguration] - server: %s, siteName: %s, deviceClass: %s, agentName: %s", server, siteName, deviceClass, agentName);

        final boolean configuredFlag = serverAndSite && deviceInfo;

        logger.debugFormat("[ConnectionSettings][hasConnectionConfiguration] - end - configuredFlag?: %s", configuredFlag);

        return configuredFlag;
    }

    public boolean isReconnectDisabled() {
        return storage.getValue(DISABLE_RECONNECT_KEY).getBoolean().or(Boolean.FALSE);
    }

    public void setReconnectDisabled(final boolean disabled) {
        storage.putValue(DISABLE_RECONNECT_KEY, SettingsValue.fromBoolean(disabled));
    }

    @Nullable
    public String getSiteName() {
        return storage.getValue(SITE_NAME_KEY).getString().orNull();
    }

    @Nullable
    public String getDeviceClass() {
        return storage.getValue(DEVICE_CLASS_KEY).getString().orNull();
    }

    public void clearSettings() {
        // Removing both server sections through DeploymentStorage leaves getAllServers with an
        // empty list afterwards.
        deploymentStorage.clearServers();
        storage.removeValue(DEPLOY_SERVER_KEY);
        storage.removeValue(SITE_NAME_KEY);
        storage.removeValue(DEVICE_CLASS_KEY);
        storage.removeValue(DEVICE_NAME_KEY);
        storage.removeValue(SERVER_NAME_KEY);
        storage.removeValue(TLS_KEY);
        storage.removeValue(PULSE_KEY);
        storage.removeValue(RETRY_DELAY_KEY);
        storage.removeValue(DISABLE_RECONNECT_KEY);
    }

    private String getEnrollmentServer() {
        // InternalMode true picks the staging address; unset or false picks production.
        return storage.getValue(INTERNAL_MODE_KEY).getBoolean().or(false) ? DEV_ENROLL_SERVER : PRODUCTION_ENROLL_SERVER;
    }
}
