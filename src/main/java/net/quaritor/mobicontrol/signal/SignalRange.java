/*
 * Holds a min and max bound; with no equals or hashCode, map lookups match only the same instance.
 */
package net.quaritor.mobicontrol.signal;

class SignalRange {

    private final int min;
    private final int max;


    public SignalRange(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }
}
