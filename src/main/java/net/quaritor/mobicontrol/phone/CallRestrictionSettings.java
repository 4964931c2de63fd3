/*
 * Immutable holder for the four restriction patterns read from storage. Its has* checks let
 * CallRestrictionManager choose between setting and removing each restriction.
 */
package net.quaritor.mobicontrol.phone;

import android.text.TextUtils;

public class CallRestrictionSettings {
	private final String incomingCallPattern;
	private final String outgoingCallPattern;
	private final String incomingSmsPattern;
	private final String outgoingSmsPattern;

	public CallRestrictionSettings(
			final String incomingCallPattern,
			final String outgoingCallPattern,
			final String incomingSmsPattern,
			final String outgoingSmsPattern) {
		this.incomingCallPattern = incomingCallPattern;
		this.outgoingCallPattern = outgoingCallPattern;
		this.incomingSmsPattern = incomingSmsPattern;
		this.outgoingSmsPattern = outgoingSmsPattern;
	}

	public String getIncomingCallPattern() {
		return incomingCallPattern;
	}

	public String getOutgoingCallPattern() {
		return outgoingCallPattern;
	}

	public String getIncomingSmsPattern() {
		return incomingSmsPattern;
	}

	public String getOutgoingSmsPattern() {
		return outgoingSmsPattern;
	}

	/**
	 * TextUtils.isEmpty is true for null and for a zero-length string, so both mean no pattern. A
	 * string of only spaces still counts as a pattern and is passed on unchanged.
	 */
	public boolean hasIncomingCallPattern() {
		return !TextUtils.isEmpty(incomingCallPattern);
	}

	public boolean hasOutgoingCallPattern() {
		return !TextUtils.isEmpty(outgoingCallPattern);
	}

	public boolean hasIncomingSmsPattern() {
		return !TextUtils.isEmpty(incomingSmsPattern);
	}

	public boolean hasOutgoingSmsPattern() {
		return !TextUtils.isEmpty(outgoingSmsPattern);
	}
}
