package net.quaritor.mobicontrol.outofcontact;

/**
 * One out-of-contact action: after delay minutes without connection the script file runs, then
 * again every repeat period minutes (0 runs it once).
 */
public class EventConfiguration {
    private final long delay;
    private final long repeatPeriod;
    private final String scriptFileName;

    public EventConfiguration(final long delay, final long repeatPeriod, final String scriptFileName) {
        this.delay = delay;
        this.repeatPeriod = repeatPeriod;
        this.scriptFileName = scriptFileName;
    }

    public long getDelay() {
        return delay;
    }

    public long getRepeatPeriod() {
        return repeatPeriod;
    }

    public String getScriptFileName() {
        return scriptFileName;
    }

    /**
     * Two configurations are equal only when delay, repeat period and script file name all match.
     * A null script file name equals only another null name.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof EventConfiguration)) return false;

        final EventConfiguration that = (EventConfiguration) o;

        if (delay != that.delay) return false;
        if (repeatPeriod != that.repeatPeriod) return false;
        return scriptFileName != null ? scriptFileName.equals(that.scriptFileName) : that.scriptFileName == null;
    }

    @Override
    public int hashCode() {
        // Each long is folded into an int by XOR-ing its high and low halves, so it stays
        // consistent with equals. For example, delay 5 and repeat period 0 start from 5, then give
        // 31 * 5 + 0 = 155.
        int result = (int) (delay ^ (delay >>> 32));
        result = 31 * result + (int) (repeatPeriod ^ (repeatPeriod >>> 32));
        result = 31 * result + (scriptFileName != null ? scriptFileName.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "EventConfiguration{delay=" + delay + ", repeatPeriod=" + repeatPeriod
                + ", scriptFileName='" + scriptFileName + "'}";
    }
}
