// Stand-in for the vendor enterprise SDK's phone restriction policy (android.app.enterprise.PhoneRestrictionPolicy):
// keeps the phone restrictions, limits, counters and SIM PIN state that the calls set, and answers from them.
package android.app.enterprise;

public class PhoneRestrictionPolicy {

    /** Result of a SIM PIN call that was carried out. */
    public static final int SIM_PIN_SUCCESS = 0;
    /** Result of a SIM PIN call that was refused (wrong PIN, or lock already in the asked state). */
    public static final int SIM_PIN_FAILED = -1;

    private static final String PREFIX = "phone.";

    private final EnterpriseDevice device;

    PhoneRestrictionPolicy(final EnterpriseDevice device) {
        this.device = device;
    }

    private boolean store(final String key, final boolean value) {
        return device.setFlag(PREFIX + key, value);
    }

    private boolean read(final String key, final boolean initial) {
        return device.flag(PREFIX + key, initial);
    }

    public boolean allowCallerIDDisplay(final boolean allowed) {
        return store("callerIdDisplay", allowed);
    }

    public boolean isCallerIDDisplayAllowed() {
        return read("callerIdDisplay", true);
    }

    public boolean allowIncomingMms(final boolean allowed) {
        return store("incomingMms", allowed);
    }

    public boolean isIncomingMmsAllowed() {
        return read("incomingMms", true);
    }

    public boolean allowIncomingSms(final boolean allowed) {
        return store("incomingSms", allowed);
    }

    public boolean isIncomingSmsAllowed() {
        return read("incomingSms", true);
    }

    public boolean allowOutgoingMms(final boolean allowed) {
        return store("outgoingMms", allowed);
    }

    public boolean isOutgoingMmsAllowed() {
        return read("outgoingMms", true);
    }

    public boolean allowOutgoingSms(final boolean allowed) {
        return store("outgoingSms", allowed);
    }

    public boolean isOutgoingSmsAllowed() {
        return read("outgoingSms", true);
    }

    public boolean allowWapPush(final boolean allowed) {
        return store("wapPush", allowed);
    }

    public boolean isWapPushAllowed() {
        return read("wapPush", true);
    }

    public boolean setEmergencyCallOnly(final boolean emergencyOnly) {
        return store("emergencyCallOnly", emergencyOnly);
    }

    /**
     * showMessage is ignored here, as in the other stubbed is-calls. No message is ever shown.
     */
    public boolean getEmergencyCallOnly(final boolean showMessage) {
        return read("emergencyCallOnly", false);
    }

    public boolean enableLimitNumberOfCalls(final boolean enabled) {
        return store("limitCalls", enabled);
    }

    public boolean isLimitNumberOfCallsEnabled() {
        return read("limitCalls", false);
    }

    public boolean enableLimitNumberOfSms(final boolean enabled) {
        return store("limitSms", enabled);
    }

    public boolean isLimitNumberOfSmsEnabled() {
        return read("limitSms", false);
    }

    public boolean setDataCallLimitEnabled(final boolean enabled) {
        return store("limitDataCalls", enabled);
    }

    public boolean setLimitOfDataCalls(final Long day, final Long week, final Long month) {
        device.put(PREFIX + "dataCallLimits", new Long[]{day, week, month});
        return true;
    }

    public boolean setLimitOfIncomingCalls(final Integer day, final Integer week, final Integer month) {
        device.put(PREFIX + "incomingCallLimits", new Integer[]{day, week, month});
        return true;
    }

    public boolean setLimitOfOutgoingCalls(final Integer day, final Integer week, final Integer month) {
        device.put(PREFIX + "outgoingCallLimits", new Integer[]{day, week, month});
        return true;
    }

    public boolean setLimitOfIncomingSms(final Integer day, final Integer week, final Integer month) {
        device.put(PREFIX + "incomingSmsLimits", new Integer[]{day, week, month});
        return true;
    }

    public boolean setLimitOfOutgoingSms(final Integer day, final Integer week, final Integer month) {
        device.put(PREFIX + "outgoingSmsLimits", new Integer[]{day, week, month});
        return true;
    }

    public boolean resetCallsCount() {
        device.put(PREFIX + "callsCount", null);
        return true;
    }

    public boolean resetSmsCount() {
        device.put(PREFIX + "smsCount", null);
        return true;
    }

    public boolean resetDataCallLimitCounter() {
        device.put(PREFIX + "dataCallsCount", null);
        return true;
    }

    public boolean setIncomingCallRestriction(final String pattern) {
        device.put(PREFIX + "incomingCallPattern", pattern);
        return true;
    }

    public boolean removeIncomingCallRestriction() {
        device.put(PREFIX + "incomingCallPattern", null);
        return true;
    }

    public boolean setOutgoingCallRestriction(final String pattern) {
        device.put(PREFIX + "outgoingCallPattern", pattern);
        return true;
    }

    public boolean removeOutgoingCallRestriction() {
        device.put(PREFIX + "outgoingCallPattern", null);
        return true;
    }

    public boolean setIncomingSmsRestriction(final String pattern) {
        device.put(PREFIX + "incomingSmsPattern", pattern);
        return true;
    }

    public boolean removeIncomingSmsRestriction() {
        device.put(PREFIX + "incomingSmsPattern", null);
        return true;
    }

    public boolean setOutgoingSmsRestriction(final String pattern) {
        device.put(PREFIX + "outgoingSmsPattern", pattern);
        return true;
    }

    public boolean removeOutgoingSmsRestriction() {
        device.put(PREFIX + "outgoingSmsPattern", null);
        return true;
    }

    /**
     * With no PIN stored yet, any PIN is accepted and becomes the PIN. A real SIM checks the given
     * PIN against its own.
     */
    public int enableSimPinLock(final String pin) {
        final String current = device.get(PREFIX + "simPin");
        if (read("simPinLock", false) || (current != null && !current.equals(pin))) {
            return SIM_PIN_FAILED;
        }
        device.put(PREFIX + "simPin", pin);
        store("simPinLock", true);
        return SIM_PIN_SUCCESS;
    }

    public int disableSimPinLock(final String pin) {
        final String current = device.get(PREFIX + "simPin");
        if (!read("simPinLock", false) || current == null || !current.equals(pin)) {
            return SIM_PIN_FAILED;
        }
        store("simPinLock", false);
        return SIM_PIN_SUCCESS;
    }

    public int changeSimPinCode(final String oldPin, final String newPin) {
        final String current = device.get(PREFIX + "simPin");
        if (!read("simPinLock", false) || current == null || !current.equals(oldPin)) {
            return SIM_PIN_FAILED;
        }
        device.put(PREFIX + "simPin", newPin);
        return SIM_PIN_SUCCESS;
    }
}
