/*
 * Severity levels with the int codes used in parcels and NotifyMsg. fromInt maps any unknown code,
 * such as 7, to INFO.
 */
package net.quaritor.mobicontrol.dsmessage;

public enum MessageLevel {
    INFO(0),
    WARN(1),
    ERROR(2);
    private final int level;
    MessageLevel(int level) {
        this.level = level;
    }
    int toInt() {
        return level;
    }
    static MessageLevel fromInt(int level) {
        for (MessageLevel item: MessageLevel.values()) {
            if (item.toInt() == level) {
                return item;
            }
        }
        return MessageLevel.INFO;
    }
}
