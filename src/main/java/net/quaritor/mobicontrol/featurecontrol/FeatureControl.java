package net.quaritor.mobicontrol.featurecontrol;

/**
 * Legacy switches for device features; true means the feature may be used.
 */
public interface FeatureControl {

    /**
     * Setters throw FeatureException when the change can not be made.
     */
    void setCameraEnabled(boolean enabled) throws FeatureException;

    void setWifiEnabled(boolean enabled) throws FeatureException;

    void setBluetoothEnabled(boolean enabled) throws FeatureException;

    void setRoamingDataEnabled(boolean enabled) throws FeatureException;

    void setRoamingSyncEnabled(boolean enabled) throws FeatureException;

    void setMicrophoneEnabled(boolean enabled) throws FeatureException;

    void setRoamingPushEnabled(boolean enabled) throws FeatureException;

    void setAndroidMarketEnabled(boolean enabled) throws FeatureException;

    /**
     * Getters declare no exception, so a caller can compare the current state before deciding to
     * call a setter.
     */
    boolean isCameraEnabled();

    boolean isWifiEnabled();

    boolean isBluetoothEnabled();

    boolean isRoamingDataEnabled();

    boolean isRoamingSyncEnabled();

    boolean isMicrophoneEnabled();

    boolean isRoamingPushEnabled();

    boolean isAndroidMarketEnabled();
}
