/*
 * Package-private three-way discoverability state that BtDiscoverableFeature compares and applies.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.bluetooth;

enum BtDiscoverableState {
    DiscoverableLimited,
    DiscoverableAlways,
    DiscoverableDisabled
}
