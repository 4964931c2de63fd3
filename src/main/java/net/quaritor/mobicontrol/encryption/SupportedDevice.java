package net.quaritor.mobicontrol.encryption;

/**
 * Device model and OS version pairs on which storage encryption is blocked (see
 * EncryptionSupport). No pair is known, so no device is blocked.
 */
public enum SupportedDevice {
    /**
     * The lone semicolon ends an empty constant list. New (model, version) constants go before it.
     */
    ;

    private final String model;
    private final String version;

    SupportedDevice(final String model, final String version) {
        this.model = model;
        this.version = version;
    }

    public String getModel() {
        return model;
    }

    public String getVersion() {
        return version;
    }
}
