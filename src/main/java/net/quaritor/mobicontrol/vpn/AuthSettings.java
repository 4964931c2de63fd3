/*
 * Holds the identifier that VpnKey.fromConfig reads, through VpnConfig, to pick a profile manager.
 */
package net.quaritor.mobicontrol.vpn;

public class AuthSettings {
    private final String identifier;

    public AuthSettings(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }
}
