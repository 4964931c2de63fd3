/*
 * Passes the whole page to VariableProcessor.substituteAll; ReplacerFactory runs it first, so
 * values inserted later by the menu replacers are not substituted.
 */
package net.quaritor.mobicontrol.lockdown.template.replacer;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.deviceinfo.VariableProcessor;

/**
 * Replacer to replace tokens via the variable processor.
 */
public class TokenReplacer implements Replacer {

    private final VariableProcessor processor;

    @Inject
    public TokenReplacer(final VariableProcessor processor) {
        this.processor = processor;
    }

    @Override
    public String replace(final String input) {
        return processor.substituteAll(input);
    }
}
