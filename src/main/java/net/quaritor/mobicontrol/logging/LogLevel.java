package net.quaritor.mobicontrol.logging;

/**
 * Severity of a log message; a higher level is more severe.
 */
public enum LogLevel {
    /**
     * Levels follow the declaration order, from 0 to 4. Compare getLevel values, not display
     * names.
     */
    DEBUG(0, "DEBUG"),
    INFO(1, "INFO"),
    WARNING(2, "WARNING"),
    ERROR(3, "ERROR"),
    FATAL(4, "FATAL");

    private final int level;
    private final String display;

    LogLevel(final int level, final String display) {
        this.level = level;
        this.display = display;
    }

    public int getLevel() {
        return level;
    }

    public String getDisplay() {
        return display;
    }
}
