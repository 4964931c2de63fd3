/*
 * Contract for phone, SIM, operator, roaming, mobile traffic and signal-strength queries,
 * implemented by DefaultTelephonyInfo.
 */
package net.quaritor.mobicontrol.deviceinfo2;

public interface TelephonyInfo {
    String getPhoneNumber();

    PhoneType getPhoneType();

    int getSignalStrength();

    boolean isRoaming();

    String getNetworkOperatorName();

    long getMobileReceivedBytes();

    long getMobileTransmittedBytes();

    String getSubscriberId();

    String getSimSerialNumber();
}
