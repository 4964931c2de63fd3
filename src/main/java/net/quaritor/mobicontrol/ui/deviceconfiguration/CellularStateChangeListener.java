/*
 * Refreshes the cellular row each time the telephony service reports a change in signal strength;
 * the fragment registers it in onResume and unregisters it in onPause.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

class CellularStateChangeListener extends PhoneStateListener {
    final DeviceConfigurationFragment fragment;

    CellularStateChangeListener(final DeviceConfigurationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSignalStrengthsChanged(final SignalStrength signalStrength) {
        fragment.updateCellularState(fragment.getCellularStatus());
    }
}
