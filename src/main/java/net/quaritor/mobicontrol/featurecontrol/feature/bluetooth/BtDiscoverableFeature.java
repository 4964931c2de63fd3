/*
 * Reconciles Bluetooth discoverability with two device-feature settings through the enterprise
 * BluetoothPolicy. apply reads the current state from the policy and the desired state from
 * storage. It writes only when the two differ, then re-reads the policy to log the outcome. The
 * three-valued BtDiscoverableState sits between both sides, and rollback and the wipe check both
 * treat DiscoverableLimited as the default.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.bluetooth;

import android.app.enterprise.BluetoothPolicy;

import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;

import java.util.Set;

import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.featurecontrol.IntegerFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Preconditions2;

public class BtDiscoverableFeature extends IntegerFeature {

    public static final String DISABLE_LIMITED_DISCOVERABLE_KEY = "DisableBTLimitedDiscoverableMode";
    public static final String DISABLE_DISCOVERABLE_KEY = "DisableBTDiscoverable";
	private static final String DEVICE_FEATURE_GROUP = "DeviceFeature";

    private static final SettingsKey LIMITED_DISCOVERABLE_SETTING = SettingsKey.forNameAndKey(DEVICE_FEATURE_GROUP, DISABLE_LIMITED_DISCOVERABLE_KEY);
    private static final SettingsKey DISCOVERABLE_SETTING = SettingsKey.forNameAndKey(DEVICE_FEATURE_GROUP, DISABLE_DISCOVERABLE_KEY);

    private final SettingsStorage settings;
    private final BluetoothPolicy bluetoothPolicy;
    private final Logger logger;

    @Inject
    public BtDiscoverableFeature(final SettingsStorage settings, final BluetoothPolicy bluetoothPolicy, final Logger logger) {
        Preconditions2.checkNotNull(settings);
        Preconditions2.checkNotNull(bluetoothPolicy);
        Preconditions2.checkNotNull(logger);
        this.settings = settings;
        this.bluetoothPolicy = bluetoothPolicy;
        this.logger = logger;
    }

    public BtDiscoverableState getCurrentState() {
        boolean discoverableEnabled =  bluetoothPolicy.isDiscoverableEnabled();
        // The policy's limited flag is negated. When the policy reports limited discoverable as
        // off, a discoverable device is classed as DiscoverableLimited, and applyState writes
        // false for that state, so reading and writing stay consistent.
        boolean limitedDiscoverableEnabled = !bluetoothPolicy.isLimitedDiscoverableEnabled();

        // Discoverable off wins over the limited flag. For example, discoverable true with the
        // policy's limited flag true gives DiscoverableAlways.
        return discoverableEnabled ? (limitedDiscoverableEnabled ? BtDiscoverableState.DiscoverableLimited : BtDiscoverableState.DiscoverableAlways) : BtDiscoverableState.DiscoverableDisabled;
    }

    protected void applyState(final BtDiscoverableState state) {
        switch (state) {
            case DiscoverableLimited:
                // Discoverability is switched on only when it is currently off; the limited flag
                // is then written on every call.
                if (!bluetoothPolicy.isDiscoverableEnabled()) {
                    bluetoothPolicy.setDiscoverableState(true);
                }
                bluetoothPolicy.setLimitedDiscoverableState(false);
                break;
            case DiscoverableAlways:
                if (!bluetoothPolicy.isDiscoverableEnabled()) {
                    bluetoothPolicy.setDiscoverableState(true);
                }
                bluetoothPolicy.setLimitedDiscoverableState(true);
                break;
            // Only discoverability is turned off; the limited flag is left as it was.
            case DiscoverableDisabled:
                bluetoothPolicy.setDiscoverableState(false);
                break;
            default:
                break;
        }
    }

    protected BtDiscoverableState getDesiredState() {
        // With neither setting stored, discoverable-disabled reads false and limited reads true.
        // The desired state is then DiscoverableLimited, the same as getDefaultState.
        final boolean discoverableDisabled = settings.getValue(DISCOVERABLE_SETTING).getBoolean().or(false);
        final boolean limitedByPolicy = settings.getValue(LIMITED_DISCOVERABLE_SETTING).getBoolean().or(true);
        return discoverableDisabled ? BtDiscoverableState.DiscoverableDisabled : (limitedByPolicy ? BtDiscoverableState.DiscoverableLimited : BtDiscoverableState.DiscoverableAlways);
    }

    protected BtDiscoverableState getDefaultState() {
        return BtDiscoverableState.DiscoverableLimited;
    }

    @Override
    public void apply() throws FeatureException {
        final BtDiscoverableState currentState = getCurrentState();
        final BtDiscoverableState desiredState = getDesiredState();

        logger.debugFormat("[DFC] [%s][apply] - current state=%s, desired state=%s", getClass(), currentState, desiredState);
        if (currentState != desiredState) {
            // Reached only on a mismatch, so repeated apply calls with unchanged settings make no
            // policy writes.
            logger.info("[DFC] applying " + getKeys() + " to " + desiredState);
            applyState(desiredState);

            final BtDiscoverableState appliedState = getCurrentState();
            logger.debugFormat("[DFC] [%s][applied] - current state=%s", getClass(), appliedState);
        }
    }

    @Override
    protected void rollbackInternal() throws FeatureException {
        applyState(getDefaultState());
    }

    @Override
    protected boolean isWipeNeeded() {
        // Any state other than DiscoverableLimited, as read from the policy, means rollback has
        // something to undo.
        return getCurrentState() != getDefaultState();
    }

    @Override
    public Set<String> getKeys() {
        return ImmutableSet.of(DISABLE_DISCOVERABLE_KEY, DISABLE_LIMITED_DISCOVERABLE_KEY);
    }
}
