package net.quaritor.mobicontrol.util;

/**
 * Another name of Preconditions2.
 */
public final class Assert extends Preconditions2 {
    /**
     * Private constructor: Assert only names the inherited static checks and is never
     * instantiated.
     */
    private Assert() {
    }
}
