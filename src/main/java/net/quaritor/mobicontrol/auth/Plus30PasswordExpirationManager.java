/*
 * Answers password-expiry questions from the expiration time that DevicePolicyManager holds for
 * this agent's admin component. That time is measured against the injected Clock rather than the
 * system time. Expired means the deadline has passed, and days to expire is the whole number of
 * days left, with a sentinel for no deadline or one already past.
 */
package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.schedule.Clock;

/**
 * {@link PasswordExpirationManager} for +30 devices.
 */
public class Plus30PasswordExpirationManager implements PasswordExpirationManager {

    /**
     * Milliseconds in a day, used to turn a millisecond gap into whole days.
     */
    private static final long ONE_DAY = 86400 * 1000L;

    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName admin;
    private final Clock timeService;
    private final Logger logger;

    @Inject
    public Plus30PasswordExpirationManager(final DevicePolicyManager devicePolicyManager,
                                           final @Admin ComponentName admin,
                                           final Clock timeService,
                                           final Logger logger) {
        this.devicePolicyManager = devicePolicyManager;
        this.admin = admin;
        this.timeService = timeService;
        this.logger = logger;
    }

    @Override
    public boolean isPasswordExpired() {
        logger.debug("[Plus30PasswordExpirationManager][isPasswordExpired] - begin");
        final long passwordExpiration = devicePolicyManager.getPasswordExpiration(admin);
        // Passing null asks the platform for the expiration across all admins; here that value is
        // only logged.
        final long generalExpiration = devicePolicyManager.getPasswordExpiration(null);
        logger.debug("[Plus30PasswordExpirationManager][isPasswordExpired] - passwordExpiration: ***");
        logger.debugFormat("[Plus30PasswordExpirationManager][isPasswordExpired] - passwordExpiration GENERALL: *** %s", generalExpiration);
        long currentTime = timeService.now();
        logger.debugFormat("[Plus30PasswordExpirationManager][isPasswordExpired] - currentTime: %s", currentTime);
        // An expiration of 0 means no expiry is set, so such a password never counts as expired.
        boolean expired = (passwordExpiration != 0) && (passwordExpiration < currentTime);
        logger.debugFormat("[Plus30PasswordExpirationManager][isPasswordExpired] - end - expired? %s", expired);
        return expired;
    }

    @Override
    public boolean isPasswordExpiring(final int days) {
        logger.debug("[Plus30PasswordExpirationManager][isPasswordExpiring] - begin");
        // daysToExpire returns Integer.MAX_VALUE both when there is no deadline and when the
        // deadline has passed, so both cases give false here for any days value below that.
        boolean expiring = daysToExpire() <= days;
        logger.debugFormat("[Plus30PasswordExpirationManager][isPasswordExpiring] - end - expiring? %s", expiring);
        return expiring;
    }

    @Override
    public int daysToExpire() {
        logger.debug("[Plus30PasswordExpirationManager][daysToExpire] - begin");
        long expireTime = devicePolicyManager.getPasswordExpiration(admin);
        long now = timeService.now();
        // Both no deadline and a deadline in the past map to Integer.MAX_VALUE, so callers cannot
        // tell them apart from this value.
        if (expireTime <= 0 || expireTime < now) {
            return Integer.MAX_VALUE;
        }
        // Integer division truncates: a deadline 2.5 days away (216,000,000 ms) gives 2, and
        // anything under one day gives 0.
        int daysLeft = (int) ((expireTime - now)/ ONE_DAY);
        logger.debugFormat("[Plus30PasswordExpirationManager][daysToExpire] - %s", daysLeft);
        return daysLeft;
    }
}
