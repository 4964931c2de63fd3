/*
 * Script command that clears the phone usage counters named in its arguments. execute wraps the
 * raw strings in ParsedArguments and checks the plain arguments for "calls", "sms" and "data",
 * ignoring case. For each keyword it finds, it calls the matching reset on PhoneLimitsProcessor.
 */
package net.quaritor.mobicontrol.phone;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.util.functional.function.Transformer;
import net.quaritor.mobicontrol.bf.collect.FluentList;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.at.commands.ParsedArguments;

/**
 * Command that resets telephony limits form script.
 */
public class ResetPhoneLimits implements Command {
    private static final String CALLS = "calls";
    private static final String SMS = "sms";
    private static final String DATA = "data";

    /**
     * Must match the name under which the module binds this script command.
     */
    public static final String NAME = "reset_phone_limits";

    private final PhoneLimitsProcessor processor;
    private final Logger logger;

    @Inject
    public ResetPhoneLimits(PhoneLimitsProcessor processor, Logger logger) {
        this.processor = processor;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(String[] strings) {
        ParsedArguments args = new ParsedArguments(strings);
        FluentList<String> list = FluentList.fromCollection(args.getPlainArguments());

        // Each category is tested on its own, so "sms DATA" resets two counters, a repeated word
        // still resets only once, and unknown words are ignored.
        if (list.any(caseInsensitive(CALLS))) {
            logger.debug("[ResetPhoneLimits][execute] Resetting calls count");
            processor.resetCallsCount();
        }

        if (list.any(caseInsensitive(SMS))) {
            logger.debug("[ResetPhoneLimits][execute] Resetting sms count");
            processor.resetSmsCount();
        }

        if (list.any(caseInsensitive(DATA))) {
            logger.debug("[ResetPhoneLimits][execute] Resetting data count");
            processor.resetDataCount();
        }

        // Reports success even when no argument matched and nothing was reset.
        return CommandResult.success();
    }

    /**
     * Builds a predicate for FluentList.any that compares each argument with the given keyword
     * without regard to case.
     */
    private Transformer<Boolean, String> caseInsensitive(final String item) {
        return new Transformer<Boolean, String>() {
            @Override
            public Boolean transform(String s) {
                return item.equalsIgnoreCase(s);
            }
        };
    }
}
