/*
 * Reads the five phone limit entries (incoming and outgoing calls, incoming and outgoing SMS, and
 * data) from the "PhoneLimits" settings section and turns each into a triple of numbers. Each
 * entry is a semicolon-separated string. read() fetches it, substitutes DEFAULT_LIMITS when the
 * key has no value, and passes it to parseLimitString with a transformer that picks the number
 * type. Data limits are kept as Long and the other four as Integer. A malformed entry never
 * reaches the caller: it is logged and replaced by the default.
 */
package net.quaritor.mobicontrol.phone;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.functional.function.Transformer;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Storage for call and sms limits.
 */
public class PhoneLimitsStorage {
    private static final String SECTION = "PhoneLimits";
    /**
     * Only the first three fields of a stored string are read; for "1;2;3;4" the fourth field is
     * ignored.
     */
    private static final int PARAM_NUMBER = 3;
    public static final String DEFAULT_LIMITS = "0;0;0";

    private static final SettingsKey INCOMING_CALLS = SettingsKey.forNameAndKey(SECTION, "IncomingCalls");
    private static final SettingsKey OUTGOING_CALLS = SettingsKey.forNameAndKey(SECTION, "OutgoingCalls");
    private static final SettingsKey INCOMING_SMS = SettingsKey.forNameAndKey(SECTION, "IncomingSms");
    private static final SettingsKey OUTGOING_SMS = SettingsKey.forNameAndKey(SECTION, "OutgoingSms");
    private static final SettingsKey DATA_CALLS = SettingsKey.forNameAndKey(SECTION, "DataCalls");

    private static final Transformer<LimitValues<Long>, long[]> TRANSFORM_TO_LONG = new Transformer<LimitValues<Long>, long[]>() {
        @Override
        public LimitValues<Long> transform(long[] numbers) {
            return new LimitValues<Long>(numbers[0], numbers[1], numbers[2]);
        }
    };
    /**
     * Narrows each parsed long with a plain cast, so a stored value above Integer.MAX_VALUE keeps
     * only its low 32 bits.
     */
    private static final Transformer<LimitValues<Integer>, long[]> TRANSFORM_TO_INT = new Transformer<LimitValues<Integer>, long[]>() {
        @Override
        public LimitValues<Integer> transform(long[] numbers) {
            return new LimitValues<Integer>((int)numbers[0], (int)numbers[1], (int)numbers[2]);
        }
    };

    private final SettingsStorage storage;
    private final Logger logger;

    @Inject
    public PhoneLimitsStorage(SettingsStorage storage, Logger logger) {
        this.storage = storage;
        this.logger = logger;
    }

    public PhoneLimitsSettings read() {
        // Only the data entry keeps the full long range; it is stored under the DataCalls key.
        final LimitValues<Long> data = parseLimitString(
                storage.getValue(DATA_CALLS).getString()
                        .or(DEFAULT_LIMITS), TRANSFORM_TO_LONG);
        final LimitValues<Integer> calls = parseLimitString(storage.getValue(INCOMING_CALLS).getString().or(DEFAULT_LIMITS),
                TRANSFORM_TO_INT);
        final LimitValues<Integer> outgoingCalls = parseLimitString(storage.getValue(OUTGOING_CALLS).getString().or(DEFAULT_LIMITS),
                TRANSFORM_TO_INT);
        final LimitValues<Integer> incomingSms = parseLimitString(storage.getValue(INCOMING_SMS).getString().or(DEFAULT_LIMITS),
                TRANSFORM_TO_INT);
        final LimitValues<Integer> outgoingSms = parseLimitString(storage.getValue(OUTGOING_SMS).getString().or(DEFAULT_LIMITS),
                TRANSFORM_TO_INT);
        // The constructor takes incoming calls first, then outgoing calls, incoming SMS, outgoing
        // SMS, and data last; the local named calls holds the incoming call limits.
        return new PhoneLimitsSettings(calls, outgoingCalls, incomingSms, outgoingSms, data);
    }

    private <T extends Number> LimitValues parseLimitString(String phoneLimits, Transformer<LimitValues<T>, long[]> transform) {
        // String.split drops trailing empty strings, so "1;2;" yields two parts and ends in the
        // too-few-parameters branch.
        String[] parts = phoneLimits.split(";");

        try {
            long[] numbers = new long[PARAM_NUMBER];

            for (int i = 0; i < numbers.length; i++) {
                // Long.parseLong rejects spaces and empty text, so " 5;0;0" or an empty stored
                // string ends in NumberFormatException.
                numbers[i] = Long.parseLong(parts[i]);
            }

            return transform.transform(numbers);
        } catch (NumberFormatException ex) {
            logger.warningFormat("[TelephonyLimitStorage][parseLimitString] Invalid number format in %s - %s", phoneLimits, ex);
        } catch (ArrayIndexOutOfBoundsException ex) {
            logger.warningFormat("[TelephonyLimitStorage][parseLimitString] Invalid number of parameters in %s - %s", phoneLimits, ex);
        }

        // Retries with DEFAULT_LIMITS, which always parses, so the recursion stops after one extra
        // call; for "5;10" reading index 2 throws, a warning is logged and 0, 0, 0 is returned.
        return parseLimitString(DEFAULT_LIMITS, transform);
    }
}
