/*
 * Script command that activates the antivirus license with its first argument and reports the
 * outcome as a CommandResult.
 */
package net.quaritor.mobicontrol.shield.antivirus;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.shield.activation.LicenseActivationException;

public class AntivirusLicenseCommand implements Command {
    public static final String NAME = "__antiviruslicense";

    private final AntivirusLicenseActivationManager licenseActivator;
    private final Logger logger;

    @Inject
    public AntivirusLicenseCommand(AntivirusLicenseActivationManager licenseActivator, Logger logger) {
        this.licenseActivator = licenseActivator;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(String[] args) {
        logger.debug("[WebFilterLicenseCommand][execute] - begin");

        // Only args[0] is used and any extra arguments are ignored; an empty array fails without
        // touching the license.
        if(args.length < 1) {
            logger.errorFormat("[WebFilterLicenseCommand][execute] Expecting parameter");
            return CommandResult.failure();
        }

        return activatedGivenLicense(args[0]);
    }

    /**
     * A LicenseActivationException becomes a plain failure here, because the activation manager
     * has already stored the specific error state before throwing.
     */
    private CommandResult activatedGivenLicense(String activationKey) {
        try {
            logger.debug("[WebFilterLicenseCommand][execute] Start activating the license ");
            licenseActivator.activateLicense(activationKey);
            logger.debug("[WebFilterLicenseCommand][execute] End deactivating the license ");

        } catch (LicenseActivationException e) {
            return CommandResult.failure();
        }

        logger.debug("[WebFilterLicenseCommand][execute] - end");
        return CommandResult.success();
    }
}
