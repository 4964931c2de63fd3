/*
 * ProtocolReader that reads no settings and returns a bare AuthSettings tagged with type code "Y"
 * for any index.
 */
package net.quaritor.mobicontrol.vpn.config;

import net.quaritor.mobicontrol.vpn.AuthSettings;

public class NoOpProtocolReader implements ProtocolReader {

    public final static String typeCode = "Y";

    @Override
    public AuthSettings readConfig(int index) {
        return new AuthSettings(typeCode);
    }
}
