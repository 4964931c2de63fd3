package net.quaritor.mobicontrol.lockdown.template.replacer;

/**
 * Replace content. This is a step in the page building. The incoming Content is enhanced with additional content.
 */
public interface Replacer {

    /**
     * Replace the necessary parts of the input. Add more data e.g. menu entries.
     *
     * @param input the current content.
     * @return the updated content.
     */
    String replace(String input);
}
