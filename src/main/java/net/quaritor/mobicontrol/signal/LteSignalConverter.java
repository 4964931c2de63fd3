/*
 * Listens on the message bus for the SIG_STR broadcast and keeps an LTE percentage for
 * getPercentage in the base class. Each message replaces the stored level. When the extras mark
 * the reading as GSM and carry an LTE strength, the magnitude of that strength is scaled so that
 * 12 or more counts as full. Otherwise the level is reset to 0, which reads as absent.
 */
package net.quaritor.mobicontrol.signal;

import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageDeliveryException;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.SubscriberMarker;

@SubscriberMarker
public class LteSignalConverter extends BaseSignalConverter {

    private static final String IS_GSM_KEY = "isGsm";
    private static final String LTE_SIGNAL_KEY = "LteSignalStrength";

    private static final int LTE_MIN_LEVEL = 0;
    private static final int LTE_FULL_LEVEL = 12;

    // Upper bound of the accepted LTE signal value.
    private static final int LTE_MAX_LEVEL = 63;

    private final Logger logger;

    @Inject
    public LteSignalConverter(Logger logger) {
        this.logger = logger;
    }

    @Subscribe(targets = @MessageTarget(topic = "android.intent.action.SIG_STR"))
    public void onReceive(final Message2 message) throws MessageDeliveryException {

        Bundle data = getBroadcastExtras(message);

        String isGsmKey = findMatchingKey(data, IS_GSM_KEY);
        // A missing GSM flag counts as false, which leads to the reset branch below.
        boolean isGsm = false;
        if (data.containsKey(isGsmKey)) {
            isGsm = data.getBoolean(isGsmKey);
        }
        logger.debugFormat("[%s][onReceive] isGsm = %s", getClass().getSimpleName(), String.valueOf(isGsm));

        // Keys are matched loosely, so any key containing 'LteSignalStrength' is used; when none
        // matches, containsKey on the literal name decides.
        String lteSignalKey = findMatchingKey(data, LTE_SIGNAL_KEY);

        if (isGsm && data.containsKey(lteSignalKey)) {
            int lteSignalStrength = data.getInt(lteSignalKey);
            logger.debugFormat("[%s][onReceive] lteSignalStrength = %d", getClass().getSimpleName(), lteSignalStrength);

            // Negative readings are taken as their absolute value.
            setSignalLevel(calculateLtePercentage(Math.abs(lteSignalStrength)));
        } else {
            setSignalLevel(0);
        }
    }

    private int calculateLtePercentage(int lteSignal) {

        int signalPercentage = 0;

        if (isInLteRange(lteSignal)) {
            // Example: 6 gives 50, 11 gives 91, and 12 to 63 give 100; 0 and anything above 63
            // give 0.
            signalPercentage = isLteFullLevel(lteSignal) ? 100 : lteSignal * 100 / LTE_FULL_LEVEL;
        }

        return signalPercentage;
    }

    private boolean isInLteRange(int lteSignal) {
        return (lteSignal >= LTE_MIN_LEVEL && lteSignal <= LTE_MAX_LEVEL);
    }

    private boolean isLteFullLevel(int lteSignal) {
        return (lteSignal >= LTE_FULL_LEVEL && lteSignal <= LTE_MAX_LEVEL);
    }
}
