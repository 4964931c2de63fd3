/*
 * Three discoverability modes that Enterprise22BtDiscoverableFeature records and its receiver
 * checks.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.bluetooth;

public enum BtDiscoverableMode {
    DISCOVERABLE_LIMITED,
    DISCOVERABLE_ALWAYS,
    DISCOVERABLE_DISABLED
}
