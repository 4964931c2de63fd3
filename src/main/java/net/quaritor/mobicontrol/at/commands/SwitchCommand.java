/*
 * Switches the agent to another MDM. The first parameter names the MDM and the second the RC type,
 * and both must resolve through forName before anything is written. The API configuration is
 * rewritten with the new active MDM only when the current configuration reports it compatible. The
 * RC configuration is then written if supported, and the application is rolled back and restarted.
 * Any validation failure returns failure with nothing saved.
 */
package net.quaritor.mobicontrol.at.commands;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.mdmconfig.AgentConfiguration;
import net.quaritor.mobicontrol.mdmconfig.ApiConfiguration;
import net.quaritor.mobicontrol.mdmconfig.ConfigurationWriter;
import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.mdmconfig.RcType;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Command to switch from one MDM to another.
 */
public class SwitchCommand implements Command {
    public static final String NAME = "__switch";

    private final AgentConfiguration mdmConfig;
    private final ConfigurationWriter switchHelper;
    private final Logger logger;

    @Inject
    SwitchCommand(
            final AgentConfiguration mdmConfig,
            final ConfigurationWriter switchHelper,
            final Logger logger) {
        this.mdmConfig = mdmConfig;
        this.switchHelper = switchHelper;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] params) {
        // Both names are required. Parameters beyond the second are ignored.
        if (params.length < 2) {
            logger.errorFormat("Error! Params required: \nUsage:\n__switch <mdmconfig> <rccongif>");
            return CommandResult.failure();
        }

        final String mdmType = params[0];
        final Optional<KnownMdm> knownMdm = KnownMdm.forName(mdmType);
        if (!knownMdm.isPresent()) {
            logger.warningFormat("[%s][execute] - unsupported mdm type: %s!", getClass().getSimpleName(), mdmType);
            return CommandResult.failure();
        }

        final String rcType = params[1];
        final Optional<RcType> rcTypeOptional = RcType.forName(rcType);
        if (!rcTypeOptional.isPresent()) {
            logger.warningFormat("[%s][execute] - unsupported rc type: %s!", getClass().getSimpleName(), rcType);
            return CommandResult.failure();
        }

        // Reads the current configuration and saves a copy in which only the active MDM is
        // changed, via withActiveMdm.
        final ApiConfiguration oldConfig = mdmConfig.getApiConfiguration();
        if (oldConfig.isCompatibleMdm(knownMdm.get())) {
            switchHelper.saveApiConfiguration(oldConfig.withActiveMdm(knownMdm.get()));
        } else {
            logger.errorFormat("[%s][execute] switch to mdm '%s' is unsupported.", getClass().getSimpleName(), mdmType);
            return CommandResult.failure();
        }

        // The RC configuration is written only when the current RC configuration reports the
        // requested type as supported; otherwise it is left alone.
        if (mdmConfig.getRcConfiguration().supportsApi(rcTypeOptional.get())) {
            switchHelper.saveRcConfiguration(rcTypeOptional.get());
        }

        // Runs whether or not the RC configuration was saved, as long as the API configuration was
        // saved.
        BaseApplication.rollbackAndRestart();

        return CommandResult.success();
    }
}
