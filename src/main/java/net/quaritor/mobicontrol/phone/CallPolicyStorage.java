/*
 * Reads the call-blocking policy from the CallBlocking settings section and can erase that
 * section. Each direction has a mode key and a numbered run of number keys (InNumber1, InNumber2,
 * and so on, or OutNumber1 onward). Each number key becomes an anchored regex, or stays a literal
 * placeholder. A Notify bit mask sets the two notification flags. getPolicy builds a new
 * CallPolicy on every call, so later changes to the settings show up on the next read.
 */
package net.quaritor.mobicontrol.phone;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;

import org.jetbrains.annotations.Nullable;

public class CallPolicyStorage {

    public static final String CALL_BLOCKING_SECTION = "CallBlocking";

    @Legacy
    static final String INCOMING_NUMBER_KEY_STR = "InNumber";
    /**
     * Bits of the Notify value: 1 turns on the user toast, 2 turns on the server message, and 3
     * turns on both.
     */
    private static final int NOTIFY_SERVER_FLAG = 2;
    private static final int NOTIFY_USER_FLAG = 1;
    @Legacy
    static final String OUTGOING_NUMBER_KEY_STR = "OutNumber";

    @Legacy
    static final SettingsKey INCOMING_MODE_KEY = SettingsKey.forNameAndKey(CALL_BLOCKING_SECTION, "IncomingMode");
    @Legacy
    static final SettingsKey OUTGOING_MODE_KEY = SettingsKey.forNameAndKey(CALL_BLOCKING_SECTION, "OutgoingMode");
    @Legacy
    static final SettingsKey NOTIFY_KEY = SettingsKey.forNameAndKey(CALL_BLOCKING_SECTION, "Notify");

    private final SettingsStorage settingsStorage;
    private final Logger logger;

    @Inject
    public CallPolicyStorage(SettingsStorage settingsStorage, Logger logger) {
        this.settingsStorage = settingsStorage;
        this.logger = logger;
    }

    public CallPolicy getPolicy() {
        PolicyType typeIncoming = getMode(INCOMING_MODE_KEY);
        PolicyType typeOutgoing = getMode(OUTGOING_MODE_KEY);

        // Each direction follows its own mode.
        CallPolicyBase incomingBase = new CallPolicyBase(getNumbers(INCOMING_NUMBER_KEY_STR), typeIncoming);
        CallPolicyBase outgoingBase = new CallPolicyBase(getNumbers(OUTGOING_NUMBER_KEY_STR), typeOutgoing);
        CallPolicy policy = new CallPolicy(incomingBase, outgoingBase);
        // A missing Notify key reads as 0, which turns both notifications off. The key is read
        // separately for each flag.
        policy.setNotifyUser((readValueOrDefault(NOTIFY_KEY, 0) & NOTIFY_USER_FLAG) != 0);
        policy.setNotifyServer((readValueOrDefault(NOTIFY_KEY, 0) & NOTIFY_SERVER_FLAG) != 0);
        return policy;
    }

    /**
     * Removes the whole section, covering the modes, the number keys and Notify together.
     */
    public void clean() {
        settingsStorage.removeSection(CALL_BLOCKING_SECTION);
    }

    /**
     * Reads prefix+1, prefix+2 and so on until the first missing key. With InNumber1 and InNumber3
     * set but not InNumber2, only InNumber1 is loaded. The initial empty string only serves to
     * enter the loop.
     */
    @Legacy
    List<String> getNumbers(String prefixNumbers) {
        List<String> numbers = new ArrayList<>();
        int attempt = 1;
        String val = "";
        while (val != null) {
            val = readValueOrDefault(SettingsKey.forNameAndKey(CALL_BLOCKING_SECTION, prefixNumbers + attempt), null);
            attempt += 1;
            if (val == null) {
                // After a missing key, continue goes back to the loop test, which now sees null
                // and stops.
                continue;
            }
            if (CallPolicy.getUnknown().contains(val)) {
                numbers.add(val);
                continue;
            }
            // Keeps digits, ? and *, then turns ? into one any-character and * into any run. For
            // example, "+1 (555) 12?-4*" becomes "^155512.4.*$".
            numbers.add("^" + val.replaceAll("[^0-9\\?\\*]", "").replace("?", ".").replace("*", ".*") + "$");
        }
        return numbers;
    }

    private PolicyType getMode(SettingsKey key) {
        // A missing mode key reads as 0 and is handed to PolicyType.fromInt like any other value.
        int param = readValueOrDefault(key, 0);
        PolicyType type = PolicyType.fromInt(param);
        // Any value that fromInt does not recognise is logged and falls back to Deny.
        if (type == null) {
            logger.errorFormat("Wrong parameter. Enforce BlackList. Param[%s]", param);
            type = PolicyType.Deny;
        }
        return type;
    }

    private int readValueOrDefault(SettingsKey key, int defaultVal) {
        return settingsStorage
                .getValue(key)
                .getInteger()
                .or(defaultVal);
    }

    /**
     * Split on null because Guava's Optional.or rejects a null default with NullPointerException;
     * orNull gives the null default instead.
     */
    private String readValueOrDefault(SettingsKey key, @Nullable String val) {
        SettingsValue val2 = settingsStorage.getValue(key);
        return val == null
                ? val2.getString().orNull()
                : val2.getString().or(val);
    }

}
