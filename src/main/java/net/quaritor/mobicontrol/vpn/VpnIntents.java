/*
 * Non-instantiable constants: the action VpnSettingsProcessor posts after a profile is set, and
 * the bundle key carrying its profile name.
 */
package net.quaritor.mobicontrol.vpn;

public final class VpnIntents {
    public static final String ACCOUNT_CREATED_ACTION = "net.quaritor.mobicontrol.vpn-account-created";
    public static final String ACCOUNT_NAME_KEY = "account_name";

    private VpnIntents() {
    }
}
