package net.quaritor.mobicontrol.script.commands;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.ssl.RootCertificateManager;

/**
 * "__reloadrootca": imports the root certificates held in the settings into the key stores.
 */
public class ReloadRootCaCommand implements Command {

    public static final String NAME = "__reloadrootca";

    private final RootCertificateManager rootCertificateManager;
    private final Logger logger;

    @Inject
    public ReloadRootCaCommand(final RootCertificateManager rootCertificateManager, final Logger logger) {
        this.rootCertificateManager = rootCertificateManager;
        this.logger = logger;
    }

    /**
     * Any arguments are ignored. Success is reported whenever the import returns without throwing;
     * nothing the import yields is inspected, so an empty settings store still counts as success.
     */
    @Override
    public CommandResult execute(final String[] args) {
        logger.debug("[ReloadRootCaCommand][execute] reloading root certificates");
        rootCertificateManager.importCertificatesFromSettingsStorage();
        return CommandResult.success();
    }
}
