/*
 * Feature command built on the Policy injected under @VpnBinding; vpnKey gives the constant name
 * "vpn" for that feature.
 */
package net.quaritor.mobicontrol.vpn;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.at.commands.FeatureCommand;
import net.quaritor.mobicontrol.processing.Policy;

public class VpnSettingsBase extends FeatureCommand {

    public static final String vpnKey = "vpn";

    @Inject
    public VpnSettingsBase(@VpnBinding Policy vpnPolicy) {
        super(vpnPolicy);
    }

}
