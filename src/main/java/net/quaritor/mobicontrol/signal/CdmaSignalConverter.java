/*
 * Turns a CDMA reading into a percentage. The dBm and Ec/Io magnitudes are each shifted by an
 * offset, and the smaller non-negative shifted value is subtracted from 100. GSM readings, and
 * results of zero or less, yield absent.
 */
package net.quaritor.mobicontrol.signal;

import android.telephony.SignalStrength;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class CdmaSignalConverter implements SignalConverter {

    private static final int DBM_FLOOR = -170;
    private static final int ECIO_FLOOR = -115;
    private static final int DBM_OFFSET = -60;   // cellular data strength offset
    private static final int ECIO_OFFSET = -80;  // cellular data strength offset

    private final Logger logger;

    @Inject
    public CdmaSignalConverter(Logger logger) {
        this.logger = logger;
    }

    @Override
    public Optional<Integer> getPercentage(@NotNull final SignalStrength signalStrength) {

        int signalPercentage = 0;

        if (!signalStrength.isGsm()) {
            // Magnitudes are used, so a dBm of -90 becomes 90 before the offset is applied.
            int signalDbm = Math.abs(signalStrength.getCdmaDbm());
            int signalEcio = Math.abs(signalStrength.getCdmaEcio());

            signalPercentage = calculateCdmaPercentage(signalDbm, signalEcio);
        }

        return (signalPercentage > 0) ? Optional.of(signalPercentage) : Optional.<Integer>absent();
    }

    private int calculateCdmaPercentage(int signalDbm, int signalEcio) {

        int dbm = (signalDbm + DBM_OFFSET) * 1;
        int ecio = (signalEcio + ECIO_OFFSET) * 1;

        logger.debugFormat("[%s][convertToPercentageCdma] calculate cellular signal signalDbm=%d, signalEcio=%d.", getClass().getSimpleName(), dbm, ecio);

        int percentage = 0;

        // Example: dBm 90 and Ec/Io 10 shift to 30 and -70, so only dBm counts and the result is
        // 70. If both shifted values are negative the result stays 0. A shifted value above 100
        // gives a negative result. Both of these are reported as absent.
        if (dbm >= 0 && ecio >= 0) {
            percentage = 100 - (dbm >= ecio ? ecio : dbm);
        } else if (dbm >= 0 && ecio < 0) {
            percentage = 100 - dbm;
        } else if (dbm < 0 && ecio >= 0) {
            percentage = 100 - ecio;
        }

        return percentage;
    }
}
