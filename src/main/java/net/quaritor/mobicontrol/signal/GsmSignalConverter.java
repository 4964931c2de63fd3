/*
 * Turns a GSM signal strength value into a percentage by linear scaling. Values from 3 to 98 are
 * accepted and 12 or more counts as full. Anything else, or a non-GSM reading, is reported as
 * absent.
 */
package net.quaritor.mobicontrol.signal;

import android.telephony.SignalStrength;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class GsmSignalConverter implements SignalConverter {

    private static final int GSM_MIN_LEVEL = 3;

    /**
     * Level at and above which the signal counts as 100%.
     */
    private static final int GSM_FULL_LEVEL = 12;

    private static final int GSM_MAX_LEVEL = 98;

    private final Logger logger;

    @Inject
    public GsmSignalConverter(Logger logger) {
        this.logger = logger;
    }

    @Override
    public Optional<Integer> getPercentage(@NotNull final SignalStrength signalStrength) {

        int signalPercentage = 0;
        if (signalStrength.isGsm()) {
            int signalLevel = signalStrength.getGsmSignalStrength();

            signalPercentage = calculateGsmPercentage(signalLevel);
        }

        return (signalPercentage > 0) ? Optional.of(signalPercentage) : Optional.<Integer>absent();
    }

    private int calculateGsmPercentage(int signalLevel) {

        int signalPercentage = 0;
        // Values below 3 or above 98 skip the conversion and stay 0, which getPercentage reports
        // as absent.
        if (isInGsmRange(signalLevel)) {
            logger.debugFormat("[%s][convertToPercentageGsm] Cellular GSM signal was changed = %d.", getClass().getSimpleName(), signalLevel);

            // Integer arithmetic truncates: 3 gives 25, 6 gives 50, 11 gives 91, and 12 through 98
            // give 100.
            signalPercentage = isGsmFullLevel(signalLevel) ? 100 : signalLevel * 100 / GSM_FULL_LEVEL;
        }

        return signalPercentage;
    }

    private boolean isInGsmRange(int signalLevel) {
        return (signalLevel >= GSM_MIN_LEVEL && signalLevel <= GSM_MAX_LEVEL);
    }

    private boolean isGsmFullLevel(int signalLevel) {
        return signalLevel >= GSM_FULL_LEVEL && signalLevel <= GSM_MAX_LEVEL;
    }
}
