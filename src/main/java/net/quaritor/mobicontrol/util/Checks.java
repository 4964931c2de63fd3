package net.quaritor.mobicontrol.util;

/**
 * Another name of Preconditions2.
 */
public final class Checks extends Preconditions2 {
    /**
     * Only the inherited static checks are meant to be used.
     */
    private Checks() {
    }
}
