/*
 * Exposes the password-for-enable setting of BluetoothPolicy as a feature under the
 * RequireBTPassword key. Unlike the Disable features, there is no inversion: the state read and
 * the value written are the policy's own boolean.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.bluetooth;

import android.app.enterprise.BluetoothPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.logging.Logger;

public class RequireBtPasswordFeature extends BaseFeature {

    private final BluetoothPolicy bluetoothPolicy;

    @Inject
    public RequireBtPasswordFeature(SettingsStorage storage, BluetoothPolicy bluetoothPolicy, Logger logger) {
        super(storage, createKey("RequireBTPassword"), logger);
        this.bluetoothPolicy = bluetoothPolicy;
    }

    @Override
    public boolean getFeatureState() {
        return bluetoothPolicy.isRequiredPasswordForEnable();
    }

    @Override
    protected void setFeatureState(boolean enabled) {
        // The value passes straight through, so setFeatureState(true) followed by getFeatureState
        // returns true whenever the policy accepted it.
        bluetoothPolicy.setRequiredPasswordForEnable(enabled);
    }
}
