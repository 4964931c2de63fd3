/*
 * Holds the MPPE flag under auth type "P"; LgVpnSettingsManager copies it into a type 0 profile's
 * mppe field.
 */
package net.quaritor.mobicontrol.vpn;

public class PptpSettings extends AuthSettings {

    public static final String TYPE = "P";

    private final boolean mppeEnabled;

    public PptpSettings(boolean mppeEnabled) {
        super(TYPE);
        this.mppeEnabled = mppeEnabled;
    }

    public boolean isMppeEnabled() {
        return mppeEnabled;
    }

}
