/*
 * Listens for the SIG_STR broadcast and converts a TD-SCDMA value into a percentage through four
 * fixed bands. This happens only when the extras mark the reading as GSM and carry such a value.
 * Otherwise, or when the value falls in no band, the stored level becomes 0 and getPercentage
 * reports absent.
 */
package net.quaritor.mobicontrol.signal;

import android.os.Bundle;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageDeliveryException;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.SubscriberMarker;

@SubscriberMarker
public class TdScdmaSignalConverter extends BaseSignalConverter {

    private static final String IS_GSM_KEY = "isGsm";
    private static final String TD_SCDMA_KEY = "TdScdma";

    /**
     * Bands are inclusive and do not overlap, so the HashMap's iteration order cannot change which
     * band matches. Together they cover -102 to -25, with base values of 0, 25, 50 and 75.
     */
    private final Map<SignalRange, Integer> rangeValues = new HashMap<SignalRange, Integer>() {
        {
            put(new SignalRange(-88, -25), 75);
            put(new SignalRange(-92, -89), 50);
            put(new SignalRange(-97, -93), 25);
            put(new SignalRange(-102, -98), 0);
        }
    };

    private final Logger logger;

    @Inject
    public TdScdmaSignalConverter(Logger logger) {
        this.logger = logger;
    }

    @Subscribe(targets = @MessageTarget(topic = "android.intent.action.SIG_STR"))
    public void onReceive(final Message2 message) throws MessageDeliveryException {

        Bundle data = getBroadcastExtras(message);

        String isGsmKey = findMatchingKey(data, IS_GSM_KEY);
        boolean isGsm = false;
        if (data.containsKey(isGsmKey)) {
            isGsm = data.getBoolean(isGsmKey);
        }

        String tdScdmaKey = findMatchingKey(data, TD_SCDMA_KEY);

        if (isGsm && data.containsKey(tdScdmaKey)) {
            // The value is used signed, with no absolute value taken.
            int tdScdma = data.getInt(tdScdmaKey);
            logger.debugFormat("[%s][onReceive] tdScdma = %d", getClass().getSimpleName(), tdScdma);
            setSignalLevel(calculateTdScdmaPercentage(tdScdma));
        } else {
            setSignalLevel(0);
        }
    }

    private int calculateTdScdmaPercentage(int tdScdma) {

        int signalPercentage = 0;

        Optional<SignalRange> signalRange = findRange(tdScdma);
        if (signalRange.isPresent()) {
            SignalRange range = signalRange.get();
            final Integer rangeValue = getRangeValue(range);

            // Each band spreads 25 points over its width; for example, -92 to -89 has width 3, so
            // each unit below -89 costs about 8.33.
            float scalingFactor = TdScdmaSignalConverter.MAX_PERCENTAGE / 4f / (range.getMax() - range.getMin());
            // Example: -90 in the base-50 band gives 25 - 8.33 = 16.67, truncated to 16, plus 50,
            // for 66. -89 gives 75 and -92 gives 50. -102 gives 0, which reads as absent.
            signalPercentage = (int) (TdScdmaSignalConverter.MAX_PERCENTAGE / 4f - Math.abs(tdScdma - range.getMax()) * scalingFactor) + rangeValue;
        }

        return signalPercentage;
    }

    private Optional<SignalRange> findRange(int value) {

        Iterator<SignalRange> keys = rangeValues.keySet().iterator();
        SignalRange range = null;
        while (keys.hasNext()) {
            SignalRange rangeKey = keys.next();
            final boolean updatedValueMoreThanMinValue = value >= rangeKey.getMin();
            final boolean updatedValueMoreThanMaxValue = value <= rangeKey.getMax();
            if (updatedValueMoreThanMinValue & updatedValueMoreThanMaxValue) {
                range = rangeKey;
                break;
            }
        }

        return Optional.fromNullable(range);
    }

    private Integer getRangeValue(final SignalRange range) {

        // Because SignalRange keeps identity equality, this lookup works only with a key instance
        // taken from the map itself, which is what findRange returns.
        return rangeValues.get(range);
    }
}
