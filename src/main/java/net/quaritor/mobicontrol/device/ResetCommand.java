/*
 * Parses reset options, warns over the message bus, and hands the chosen action to
 * DeviceActionScheduler with a delay of at least DEFAULT_DELAY seconds. The reset type is the
 * first ResetType, in declaration order, whose letter appears as an option; soft reset is the
 * default. The delay is the argument that follows the delay option. Options start with '-' or '/'
 * and are matched case-insensitively. execute returns SUCCESS in every case and ignores
 * performReset's own result.
 */
package net.quaritor.mobicontrol.device;

import android.content.Context;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.Locale;

import net.quaritor.comm.EventType;
import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.dsmessage.DsMessage;
import net.quaritor.mobicontrol.dsmessage.MessageLevel;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.util.OptionalParsers;

import org.jetbrains.annotations.NotNull;

/**
 * Script command that resets or wipes the device:<br/><br/>
 *
 * <i>reset [-h | -s | -w | -e] [-delay N]</i><br/><br/>
 *
 * '-h' - Hard Reset, reboots the device<br/>
 * '-s' - Soft Reset, reboots the device (default)<br/>
 * '-w' - Wipe, wipes the device<br/>
 * '-e' - Wipe + External, wipes the device and its external storage<br/><br/>
 *
 * '-delay N' - Delay in seconds before executing the reset, 'N' is an integer, at least 5<br/><br/>
 *
 * Options may also be prefixed with '/'.
 */
public class ResetCommand implements Command {
    public static final String RESET_NAME = "reset";
    @Legacy
    static final char PREFIX_SLASH = '/';
    @Legacy
    static final char PREFIX_DASH = '-';
    @Legacy
    static final String DELAY_PARAM = "delay";
    @Legacy
    static final int DEFAULT_DELAY = 5; // Default and minimum delay before the reset, seconds

    private final DeviceActionScheduler resetter;
    private final MessageBus messenger;
    private final Context context;
    private final Logger logger;

    @Inject
    ResetCommand(@NotNull final MessageBus messenger,
                 @NotNull final Context context,
                 @NotNull final Logger logger,
                 @NotNull final DeviceActionScheduler resetter) {
        this.resetter = resetter;
        this.messenger = messenger;
        this.context = context;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] args) {
        // Example: args {"-w", "-delay", "30"} give delay 30 and WIPE_DEVICE. "-delay 2" gives 2,
        // which is raised to 5 below.
        final int delay = getIntOption(args, DELAY_PARAM, DEFAULT_DELAY);

        ResetType wipeType = ResetType.SOFT_RESET;
        // Declaration order sets precedence: given both "-e" and "-h", HARD_RESET wins because it
        // is checked first.
        for (ResetType type : ResetType.values()) {
            if (hasOption(args, type.getParamName())) {
                wipeType = type;
                break;
            }
        }

        showResetWarning(wipeType);
        // Math.max enforces the minimum, so a missing, unparsable, zero or negative delay becomes
        // 5 seconds.
        performReset(wipeType, Math.max(delay, DEFAULT_DELAY));
        return CommandResult.SUCCESS;
    }

    private CommandResult performReset(final ResetType resetType, final int delay) {
        CommandResult result = CommandResult.SUCCESS;
        // Hard and soft resets map to the same delayed reboot. All four ResetType values are
        // handled, so only a value not listed here reaches the default branch.
        switch (resetType) {
            case HARD_RESET:
            case SOFT_RESET:
                resetter.rebootAfterDelay("Device reset", delay); break;
            case WIPE_DEVICE:
                resetter.wipeAfterDelay(delay); break;
            case WIPE_DEVICE_AND_EXTERNAL_STORAGE: resetter.wipeWithExternalStorageAfterDelay(delay); break;
            default:
                logger.warningFormat("[cmd][reset] Not supported reset type: %s", resetType);
                result = CommandResult.FAILURE;
        }
        return result;
    }

    private boolean hasOption(final String[] args, final String option) {
        boolean result = false;
        for (final String arg : args) {
            // An empty string is skipped before charAt is called. A bare "-" yields an empty name,
            // which matches none of the option letters.
            if (arg.length() > 0 && (arg.charAt(0) == PREFIX_DASH || arg.charAt(0) == PREFIX_SLASH)) {
                // There is an option
                if (arg.substring(1).toLowerCase(Locale.ENGLISH).equals(option)) {
                    // The desired option is provided
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns the default when the option is absent, is the last argument, or is followed by a
     * value that does not parse as an integer.
     */
    private int getIntOption(final String[] args, final String option, final int defaultValue) {
        int result = defaultValue;
        boolean found = false;
        int optionIdx = 0;

        for (final String arg : args) {
            // Incrementing before the test means that on a match optionIdx already points at the
            // following argument.
            ++optionIdx;
            // Requires length > 1, so a bare prefix character is never read as this option.
            if (arg.length() > 1 && (arg.charAt(0) == PREFIX_SLASH || arg.charAt(0) == PREFIX_DASH)) {
                // There is an option
                if (arg.substring(1).toLowerCase(Locale.ENGLISH).equals(option)) {
                    // The desired option is found
                    found = true;
                    break;
                }
            }
        }

        // The bound check covers an option given last: for {"-delay"}, optionIdx becomes 1, equal
        // to the length, so the default is kept.
        if (found && optionIdx < args.length) {
            final Optional<Integer> parsed = OptionalParsers.parseInteger(args[optionIdx]);
            if (parsed.isPresent()) {
                result = parsed.get();
            }
        }
        return result;
    }

    private void showResetWarning(final ResetType type) {
        // Wipes and reboots get different warning strings. Each is sent as a WARN-level custom
        // message before the action is scheduled.
        if (type == ResetType.WIPE_DEVICE || type == ResetType.WIPE_DEVICE_AND_EXTERNAL_STORAGE) {
            messenger.sendMessage(DsMessage.createLeveledBusMessage(context.getString(StringResourceIds.device_wipe_command), EventType.CUSTOM_MESSAGE, MessageLevel.WARN));
        } else if (type == ResetType.SOFT_RESET || type == ResetType.HARD_RESET) {
            messenger.sendMessage(DsMessage.createLeveledBusMessage(context.getString(StringResourceIds.device_reset_command), EventType.CUSTOM_MESSAGE, MessageLevel.WARN));
        }
    }

}
