/*
 * Turns telephony signal-strength callbacks into one percentage stored on DefaultTelephonyInfo.
 * The converters are asked in set order, and the first one that returns a value wins. If none
 * does, 0 is stored, replacing any earlier reading.
 */
package net.quaritor.mobicontrol.deviceinfo2;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.signal.SignalConverter;

class SignalStrengthListener extends PhoneStateListener {
    final DefaultTelephonyInfo telephonyInfo;

    SignalStrengthListener(DefaultTelephonyInfo telephonyInfo) {
        this.telephonyInfo = telephonyInfo;
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {

        int value = 0;
        for (SignalConverter converter : this.telephonyInfo.signalStrengthProviders) {
            Optional<Integer> strength = converter.getPercentage(signalStrength);
            if (strength.isPresent()) {
                value = strength.get();
                break;
            }
        }

        this.telephonyInfo.logger.debugFormat("[DefaultTelephonyInfo] Signal strength = %d", value);
        this.telephonyInfo.signalStrength = value;
    }
}
