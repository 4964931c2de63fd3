/*
 * Collects device, network and agent facts for display screens. Hardware fields come from
 * DeviceInfo, network fields from NetworkInfo2, and registration and admin state from the injected
 * managers. The text values are built from settings storage, agent configuration, version
 * providers and Android string resources. The class keeps no state of its own beyond the injected
 * dependencies, so each getter asks its source again on every call.
 */
package net.quaritor.mobicontrol.ui.models;

import android.content.Context;
import android.text.TextUtils;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.comm.AgentConstants;
import net.quaritor.mobicontrol.admin.AdminModeDirector;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.agent.AgentVersion;
import net.quaritor.mobicontrol.at.commands.DisableUnenrollCommand;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.mdmconfig.AgentConfiguration;
import net.quaritor.mobicontrol.mdmconfig.MdmVersionProvider;
import net.quaritor.mobicontrol.mdmconfig.RcConfiguration;
import net.quaritor.mobicontrol.network.NetworkInfo2;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.util.DeviceInfo;
import net.quaritor.mobicontrol.util.StringUtils;

/**
 * Base implementation of {@link DeviceConfigurationModel}
 */
public class BaseDeviceDetailsModel implements DeviceConfigurationModel {
    private final SettingsStorage storage;
    private final NetworkInfo2 networkInfo;
    private final DeviceAdministrationManager deviceAdministrationManager;
    private final AgentManager agentManager;
    private final AgentConfiguration agentConfiguration;
    private final AgentVersion agentVersion;
    private final MdmVersionProvider mdmVersionService;
    private final Context context;
    private final AdminModeDirector adminModeDirector;

    /**
     * Guice supplies all nine dependencies. The parameter order differs from the field order, so
     * callers constructing it by hand must follow the signature.
     */
    @Inject
    public BaseDeviceDetailsModel(SettingsStorage storage,
                                  NetworkInfo2 networkInfo,
                                  DeviceAdministrationManager deviceAdministrationManager,
                                  AgentManager agentManager,
                                  AgentConfiguration agentConfiguration,
                                  AdminModeDirector adminModeDirector,
                                  AgentVersion agentVersion,
                                  MdmVersionProvider mdmVersionService,
                                  Context context) {
        this.storage = storage;
        this.networkInfo = networkInfo;
        this.deviceAdministrationManager = deviceAdministrationManager;
        this.agentManager = agentManager;
        this.agentConfiguration = agentConfiguration;
        this.agentVersion = agentVersion;
        this.mdmVersionService = mdmVersionService;
        this.context = context;
        this.adminModeDirector = adminModeDirector;
    }

    /**
     * Public so callers can reach the same network source; getWifiDetails also reads through it
     * rather than the field.
     */
    public NetworkInfo2 getNetworkInfo() {
        return networkInfo;
    }

    @Override
    public String getIpAddress() {
        return networkInfo.getLocalHostAddress(0);
    }

    @Override
    public String getManufacturer() {
        return DeviceInfo.getManufacturer();
    }

    @Override
    public String getModel() {
        return DeviceInfo.getModel();
    }

    @Override
    public String getOsVersion() {
        return DeviceInfo.getOsVersion();
    }

    @Override
    public String getDeviceName() {
        // A missing setting reads as "". An empty name and a name that still contains the
        // %AUTONUM% placeholder are both returned as "". For example, "Tablet-%AUTONUM%" gives "",
        // while "Tablet-7" is returned unchanged.
        String deviceName = storage.getValue(AgentConstants.DEVICE_NAME_SETTING).getString().or("");
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = "";
        } else if (deviceName.contains("%AUTONUM%")) {
            deviceName = "";
        }
        return deviceName;
    }

    @Override
    public boolean isConfigured() {
        return agentManager.isRegistered();
    }

    @Override
    public boolean isUnenrollBlocked() {
        boolean isUnenrollBlocked = false;
        // The stored flag counts only when admin mode is configured and the device is currently
        // outside it. In every other case the result is false, and a missing flag also reads as
        // false.
        if (adminModeDirector.isAdminModeConfigured() && !adminModeDirector.isAdminMode()) {
            isUnenrollBlocked = storage.getValue(DisableUnenrollCommand.UNENROLL_BLOCKED_KEY).getBoolean().or(false);
        }
        return isUnenrollBlocked;
    }

    @Override
    public boolean isAdminActive() {
        return deviceAdministrationManager.isAdminActive();
    }

    @Override
    public String getConfigurationDetails() {
        StringBuilder sb = new StringBuilder();

        // The result reads "S (V), R": S is the active MDM summary, V the MDM version and R the RC
        // display string. Without a version it reads "S, R".
        sb.append(agentConfiguration.getApiConfiguration().getActiveMdmSummary());

        Optional<String> mdmVersion = mdmVersionService.getMdmVersion();
        if (mdmVersion.isPresent()) {
            sb.append(" (").append(mdmVersion.get()).append(')');
        }

        RcConfiguration rcConfiguration = agentConfiguration.getRcConfiguration();
        sb.append(", ").append(rcConfiguration.getDisplayString());

        return sb.toString();
    }

    @Override
    public String getAgentVersion() {
        // String.format always puts a space between the version and the suffix. A debug package
        // gives "V debug"; any other package gives "V " with a trailing space.
        String buildSuffix = context.getPackageName().contains("debug") ? "debug" : "";
        return String.format("%s %s", agentVersion.toDisplayString(), buildSuffix);
    }

    public String getWifiDetails() {
        // connection type 32: connected over Wi-Fi
        if (getNetworkInfo().getActiveConnectionType() != 32) {
            // When the device is not on Wi-Fi, a Wi-Fi radio that is on but unused yields the
            // unreachable string, and a radio that is off yields the turned-off string.
            return getNetworkInfo().isWifiEnabled() ? getResourceString(StringResourceIds.CellularValueUnreachable) : getResourceString(StringResourceIds.WiFiIsTurnedOff);
        }

        StringBuilder stringBuilder = new StringBuilder();
        String wifiSSID = getNetworkInfo().getWifiSsid();

        // With an SSID the result is "<ssid> - <ip>". With a null or empty SSID it is just the IP
        // address.
        if (StringUtils.isNotEmpty(wifiSSID)) {
            stringBuilder.append(wifiSSID).append(" - ");
        }
        stringBuilder.append(getIpAddress());

        return stringBuilder.toString();
    }

    private String getResourceString(final int resourceId) {
        return context.getString(resourceId);
    }

}
