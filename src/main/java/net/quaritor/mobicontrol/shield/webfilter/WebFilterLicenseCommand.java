/*
 * Script command that activates the web filter license given as its first argument through the
 * license activation manager. It maps the outcome to a CommandResult: failure when no argument is
 * given or when activation throws, success otherwise.
 */
package net.quaritor.mobicontrol.shield.webfilter;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.shield.activation.LicenseActivationException;

/**
 * webfilterlicense script command activates the given webfilter license.<br/>
 * does not support un-activating webfilter license.<br/>
 * <br/>
 * syntax: - __webfilterlicense &lt;license&gt;<br/>
 */
public class WebFilterLicenseCommand implements Command {
    public static final String NAME = "__webfilterlicense";
    private final SecureWebLicenseActivationManager licenseActivator;
    private final Logger logger;

    @Inject
    public WebFilterLicenseCommand(final SecureWebLicenseActivationManager licenseActivator, final Logger logger) {
        this.licenseActivator = licenseActivator;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] args) {
        logger.debug("[WebFilterLicenseCommand][execute] - begin");

        final CommandResult commandResult;
        // Arguments beyond the first are ignored; a null array would throw here rather than return
        // a failure.
        if (args.length < 1) {
            logger.errorFormat("[WebFilterLicenseCommand][execute] Expecting parameter");
            commandResult = CommandResult.failure();
        } else {
            commandResult = activatedGivenLicense(args[0]);
        }

        return commandResult;
    }

    /**
     * An activation failure becomes a failure result without being logged here; only
     * LicenseActivationException is caught, so other exceptions reach the caller.
     */
    private CommandResult activatedGivenLicense(final String licenseCode) {
        try {
            logger.debug("[WebFilterLicenseCommand][execute] Start activating the license ");
            licenseActivator.activateLicense(licenseCode);
            logger.debug("[WebFilterLicenseCommand][execute] End deactivating the license ");
        } catch (LicenseActivationException e) {
            return CommandResult.failure();
        }

        logger.debug("[WebFilterLicenseCommand][execute] - end");
        return CommandResult.success();
    }
}
