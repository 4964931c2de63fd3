/*
 * Translates LimitValues for calls, SMS and data into calls on the platform
 * PhoneRestrictionPolicy. For calls and SMS, when both directions are all zeros the limit feature
 * is switched off. Otherwise the feature is first turned on if it is not already on, and only then
 * are the counts for both directions written. If enabling fails, an error is logged and nothing is
 * written. Data has one direction: the enabled flag follows whether any value is nonzero, and the
 * three values are written either way. The reset methods pass straight through to the policy's
 * counters.
 */
package net.quaritor.mobicontrol.phone;

import android.app.enterprise.PhoneRestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.Setting;
import net.quaritor.mobicontrol.annotation.Settings2;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

@Settings2(values = {
		@Setting(name = "android.permission.sec.MDM_PHONE_RESTRICTION", type = PhoneRestrictionPolicy.class)
})
public class PhoneLimitsManager {

    private final PhoneRestrictionPolicy phoneRestrictionPolicy;
    private final Logger logger;

    @Inject
    public PhoneLimitsManager(@NotNull final PhoneRestrictionPolicy phoneRestrictionPolicy,
                              @NotNull final Logger logger) {
        this.phoneRestrictionPolicy = phoneRestrictionPolicy;
        this.logger = logger;
    }

    public void setCallLimits(@NotNull LimitValues<Integer> out, @NotNull LimitValues<Integer> in) {
        logger.debugFormat("[TelephonyLimitManager][setCallLimits] out=%s, in=%s", out, in);

        // Example: out=(5,0,0) with in=(0,0,0) is not empty overall, so call limits are enabled,
        // out is written as 5/0/0 and in as 0/0/0.
        if (out.empty() && in.empty()) {
            // On this path only the feature flag changes; the stored limit values are not
            // rewritten.
            phoneRestrictionPolicy.enableLimitNumberOfCalls(false);
        } else {
            if (enableCallLimitsRestriction()) {
                doCallLimitsInternal(out, in);
            } else {
                logger.errorFormat("[TelephonyLimitManager][setCallLimits] Failed enabling call limits restriction!");
            }
        }
    }

    public void setSmsLimits(@NotNull LimitValues<Integer> out, @NotNull LimitValues<Integer> in) {
        logger.debugFormat("[TelephonyLimitManager][setSmsLimits] out=%s, in=%s", out, in);
        if (out.empty() && in.empty()) {
            phoneRestrictionPolicy.enableLimitNumberOfSms(false);
        } else {
            if (enableSmsLimitsRestriction()) {
                doSmsLimitsInternal(out, in);
            } else {
                logger.errorFormat("[TelephonyLimitManager][setSmsLimits] Failed enabling sms limits restriction!");
            }
        }
    }

    public void setDataCallLimits(@NotNull LimitValues<Long> dataLimits) {
        logger.debugFormat("[TelephonyLimitManager][setDataCallLimits] %s", dataLimits);
        // The flag is set before the values; with dataLimits at (0,0,0) the flag becomes false and
        // zeros are still written.
        phoneRestrictionPolicy.setDataCallLimitEnabled(!dataLimits.empty());
        phoneRestrictionPolicy.setLimitOfDataCalls(
                dataLimits.getLimitByDay(),
                dataLimits.getLimitByWeek(),
                dataLimits.getLimitByMonth()
        );
    }

    public void resetCallsCount() {
        phoneRestrictionPolicy.resetCallsCount();
    }

    public void resetSmsCount() {
        phoneRestrictionPolicy.resetSmsCount();
    }

    public void resetDataCount() {
        phoneRestrictionPolicy.resetDataCallLimitCounter();
    }

    // Reads the current flag first, so a feature that is already on is not enabled again. Returns
    // true when it was already on or when enabling reports success.
    private boolean enableCallLimitsRestriction() {
        boolean result = phoneRestrictionPolicy.isLimitNumberOfCallsEnabled();
        if (!result) {
            result = phoneRestrictionPolicy.enableLimitNumberOfCalls(true);
        }
        return result;
    }

    private boolean enableSmsLimitsRestriction() {
        boolean result = phoneRestrictionPolicy.isLimitNumberOfSmsEnabled();
        if (!result) {
            result = phoneRestrictionPolicy.enableLimitNumberOfSms(true);
        }
        return result;
    }

    // Both directions are written; an empty one is written as zeros, which lifts its old limits.
    private void doCallLimitsInternal(LimitValues<Integer> out, LimitValues<Integer> in) {
        phoneRestrictionPolicy.setLimitOfOutgoingCalls(out.getLimitByDay(), out.getLimitByWeek(), out.getLimitByMonth());
        phoneRestrictionPolicy.setLimitOfIncomingCalls(in.getLimitByDay(), in.getLimitByWeek(), in.getLimitByMonth());
    }

    // Both directions are written, as for calls.
    private void doSmsLimitsInternal(LimitValues<Integer> out, LimitValues<Integer> in) {
        phoneRestrictionPolicy.setLimitOfOutgoingSms(out.getLimitByDay(), out.getLimitByWeek(), out.getLimitByMonth());
        phoneRestrictionPolicy.setLimitOfIncomingSms(in.getLimitByDay(), in.getLimitByWeek(), in.getLimitByMonth());
	}
}
