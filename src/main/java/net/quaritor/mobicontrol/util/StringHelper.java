package net.quaritor.mobicontrol.util;

/**
 * Another name of StringUtils.
 */
public final class StringHelper extends StringUtils {
    /**
     * Only the inherited static helpers are meant to be used.
     */
    private StringHelper() {
    }
}
