/*
 * Pushes four number patterns (incoming and outgoing calls, incoming and outgoing SMS) into the
 * platform PhoneRestrictionPolicy, or clears them. applyPolicy handles the call pair and then the
 * SMS pair. For each direction it either sets the pattern or removes the restriction, so a
 * settings object replaces the whole previous state rather than merging with it. removePolicy
 * clears all four directions without looking at any settings.
 */
package net.quaritor.mobicontrol.phone;

import android.app.enterprise.PhoneRestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

public class CallRestrictionManager {

	private final PhoneRestrictionPolicy phoneRestrictionPolicy;
	private final Logger logger;

	@Inject
	public CallRestrictionManager(final PhoneRestrictionPolicy phoneRestrictionPolicy,
								  final Logger logger) {
		this.phoneRestrictionPolicy = phoneRestrictionPolicy;
		this.logger = logger;
	}

	/**
	 * Each direction is decided on its own: settings with only an incoming call pattern set that
	 * one restriction and remove the other three.
	 */
	public void applyPolicy(final CallRestrictionSettings settings) {
		logger.debugFormat("[CallRestrictionManager][applyPolicy] Policy: %s", settings);
		applyCallPolicy(settings);
		applySmsPolicy(settings);
	}

	/**
	 * Reads no settings and removes all four restrictions in one pass, SMS first and calls second.
	 */
	public void removePolicy() {
		logger.debug("[CallRestrictionManager][removePolicy] removing all patterns");
		phoneRestrictionPolicy.removeIncomingSmsRestriction();
		phoneRestrictionPolicy.removeOutgoingSmsRestriction();
		phoneRestrictionPolicy.removeIncomingCallRestriction();
		phoneRestrictionPolicy.removeOutgoingCallRestriction();
	}

	private void applyCallPolicy(final CallRestrictionSettings settings) {
		if (settings.hasIncomingCallPattern()) {
			logger.debug("[CallRestrictionManager][applyPolicy] applying incoming call pattern");
			phoneRestrictionPolicy.setIncomingCallRestriction(settings.getIncomingCallPattern());
		} else {
			logger.debug("[CallRestrictionManager][applyPolicy] removing incoming call pattern");
			phoneRestrictionPolicy.removeIncomingCallRestriction();
		}
		if (settings.hasOutgoingCallPattern()) {
			logger.debug("[CallRestrictionManager][applyPolicy] applying outgoing call pattern");
			phoneRestrictionPolicy.setOutgoingCallRestriction(settings.getOutgoingCallPattern());
		} else {
			logger.debug("[CallRestrictionManager][applyPolicy] removing outgoing call pattern");
			phoneRestrictionPolicy.removeOutgoingCallRestriction();
		}
	}

	private void applySmsPolicy(final CallRestrictionSettings settings) {
		if (settings.hasIncomingSmsPattern()) {
			logger.debug("[CallRestrictionManager][applySmsPolicy] applying incoming sms pattern");
			phoneRestrictionPolicy.setIncomingSmsRestriction(settings.getIncomingSmsPattern());
		} else {
			logger.debug("[CallRestrictionManager][applySmsPolicy] removing incoming sms pattern");
			phoneRestrictionPolicy.removeIncomingSmsRestriction();
		}
		if (settings.hasOutgoingSmsPattern()) {
			logger.debug("[CallRestrictionManager][applySmsPolicy] applying outgoing sms pattern");
			phoneRestrictionPolicy.setOutgoingSmsRestriction(settings.getOutgoingSmsPattern());
		} else {
			logger.debug("[CallRestrictionManager][applyPolicy] removing outgoing sms pattern");
			phoneRestrictionPolicy.removeOutgoingSmsRestriction();
		}
	}
}
