package net.quaritor.mobicontrol.logging;

/**
 * The MdmLog settings: which device logs are on, their levels, and where and when the file log is
 * copied.
 */
public class MdmLogConfig {
    private final boolean consoleEnabled;
    private final boolean fileEnabled;
    private final int consoleLevel;
    private final int fileLevel;
    private final String copySchedule;
    private final String logPath;

    /**
     * Values are kept as given. The levels are not checked against LogLevel, and copySchedule and
     * logPath are not checked for null.
     */
    public MdmLogConfig(final boolean consoleEnabled, final boolean fileEnabled, final int consoleLevel, final int fileLevel,
                        final String copySchedule, final String logPath) {
        this.consoleEnabled = consoleEnabled;
        this.fileEnabled = fileEnabled;
        this.consoleLevel = consoleLevel;
        this.fileLevel = fileLevel;
        this.copySchedule = copySchedule;
        this.logPath = logPath;
    }

    public boolean isConsoleEnabled() {
        return consoleEnabled;
    }

    public boolean isFileEnabled() {
        return fileEnabled;
    }

    public int getConsoleLevel() {
        return consoleLevel;
    }

    public int getFileLevel() {
        return fileLevel;
    }

    public String getCopySchedule() {
        return copySchedule;
    }

    public String getLogPath() {
        return logPath;
    }

    @Override
    public String toString() {
        return "MdmLogConfig{consoleEnabled=" + consoleEnabled + ", fileEnabled=" + fileEnabled + ", consoleLevel=" + consoleLevel
                + ", fileLevel=" + fileLevel + ", copySchedule='" + copySchedule + "', logPath='" + logPath + "'}";
    }
}
