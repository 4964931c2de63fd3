/*
 * Feature command for the Firewall section, built around the Policy bound with @FirewallBinding;
 * SECTION also labels firewall PolicyExceptions.
 */
package net.quaritor.mobicontrol.firewall;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.at.commands.FeatureCommand;
import net.quaritor.mobicontrol.processing.Policy;

public class FirewallSection extends FeatureCommand {
	public static final String SECTION = "Firewall";

	@Inject
	public FirewallSection(@FirewallBinding Policy policy) {
		super(policy);
	}
}
