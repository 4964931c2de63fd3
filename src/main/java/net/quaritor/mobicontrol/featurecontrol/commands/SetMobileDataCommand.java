package net.quaritor.mobicontrol.featurecontrol.commands;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;

/**
 * Script command {@code setmobiledata 0|1}: switches mobile data off or on.
 */
public class SetMobileDataCommand implements Command {
    private final Context context;
    private final Logger logger;

    @Inject
    public SetMobileDataCommand(final Context context, final Logger logger) {
        this.context = context;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] args) {
        if (args == null || args.length < 1) {
            logger.error("[SetMobileDataCommand] expected: setmobiledata 0|1", null);
            return CommandResult.failure();
        }
        // Only an exact "1" after trimming enables data; "0", "true", "on" or anything else
        // switches it off.
        final boolean enable = "1".equals(args[0].trim());
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A device without a telephony service fails here without any log line.
        if (telephonyManager == null) {
            return CommandResult.failure();
        }
        try {
            telephonyManager.setDataEnabled(enable);
            logger.infoFormat("[SetMobileDataCommand] mobile data enable=%s", enable);
            return CommandResult.success();
        } catch (SecurityException e) {
            logger.error("[SetMobileDataCommand] not permitted to change mobile data", e);
            return CommandResult.failure();
        }
    }
}
