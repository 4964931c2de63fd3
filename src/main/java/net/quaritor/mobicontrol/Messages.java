/*
 * Class that cannot be instantiated and has no members; its private constructor blocks instances.
 */
package net.quaritor.mobicontrol;

public final class Messages {
    private Messages() {
    }

}
