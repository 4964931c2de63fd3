package net.quaritor.mobicontrol.signal;

import android.telephony.SignalStrength;

import com.google.common.base.Optional;

/**
 * Converters return absent when they cannot judge the reading rather than returning 0.
 */
public interface SignalConverter {

    int MAX_PERCENTAGE = 100;

    /**
     * Converts the signal strength to 0%-100% percentage
     *
     * @param signalStrength device signal strength
     * @return percentage of the provided signal strength
     */
    Optional<Integer> getPercentage(SignalStrength signalStrength);

}
