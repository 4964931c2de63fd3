/*
 * Contract for device identity and hardware queries, implemented by DefaultHardwareInfo and
 * EnterpriseHardwareInfo.
 */
package net.quaritor.mobicontrol.deviceinfo2;

public interface HardwareInfo {
    String getPlatform();

    String getCpuAbi();

    int getDefaultNetworkType();

    String getDeviceId3();

    String getSubscriberId2();

    String getImei();

    String getUuid();

    String getDeviceIdentifier();
}
