/*
 * Immutable bundle of five LimitValues: calls and SMS in each direction, plus data.
 * PhoneLimitsStorage produces it and PhoneLimitsManager consumes it, and noLimits gives the
 * all-zero set used by a wipe.
 */
package net.quaritor.mobicontrol.phone;

public class PhoneLimitsSettings {
	/**
	 * One instance serves as all four call and SMS limits in noLimits; LimitValues has only final
	 * fields and no setters, so sharing it cannot carry a change from one use to another.
	 */
	private static final LimitValues<Integer> NO_CALL_LIMITS = new LimitValues<Integer>(0, 0, 0);
	private static final LimitValues<Long> NO_DATA_LIMITS = new LimitValues<Long>(0L, 0L, 0L);

	private final LimitValues<Integer> incomingCallLimits;
	private final LimitValues<Integer> outgoingCallLimits;
	private final LimitValues<Integer> incomingSmsLimits;
	private final LimitValues<Integer> outgoingSmsLimits;
	private final LimitValues<Long> dataCallLimits;

	/**
	 * Parameters run incoming before outgoing for each kind, the reverse of the manager's
	 * out-then-in order.
	 */
	public PhoneLimitsSettings(
			LimitValues<Integer> incomingCallLimits,
			LimitValues<Integer> outgoingCallLimits,
			LimitValues<Integer> incomingSmsLimits,
			LimitValues<Integer> outgoingSmsLimits,
			LimitValues<Long> dataCallLimits) {
		this.incomingCallLimits = incomingCallLimits;
		this.outgoingCallLimits = outgoingCallLimits;
		this.incomingSmsLimits = incomingSmsLimits;
		this.outgoingSmsLimits = outgoingSmsLimits;
		this.dataCallLimits = dataCallLimits;
	}

	public static PhoneLimitsSettings noLimits() {
		return new PhoneLimitsSettings(NO_CALL_LIMITS, NO_CALL_LIMITS, NO_CALL_LIMITS, NO_CALL_LIMITS, NO_DATA_LIMITS);
	}

	public LimitValues<Long> getDataCallLimits() {
		return dataCallLimits;
	}

	public LimitValues<Integer> getIncomingCallLimits() {
		return incomingCallLimits;
	}

	public LimitValues<Integer> getOutgoingCallLimits() {
		return outgoingCallLimits;
	}

	public LimitValues<Integer> getIncomingSmsLimits() {
		return incomingSmsLimits;
	}

	public LimitValues<Integer> getOutgoingSmsLimits() {
		return outgoingSmsLimits;
	}

}
