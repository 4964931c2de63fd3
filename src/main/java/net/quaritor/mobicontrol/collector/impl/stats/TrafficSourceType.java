package net.quaritor.mobicontrol.collector.impl.stats;

/**
 * The network whose traffic is counted.
 */
public enum TrafficSourceType {
    /**
     * Cellular data traffic of the device.
     */
    CellularLocal
}
