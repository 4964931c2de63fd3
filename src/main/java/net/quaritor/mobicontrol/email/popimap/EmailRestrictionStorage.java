/*
 * Reads email restriction policy for one settings section into an EmailRestrictionSettings.
 * Entries are stored as indexed keys under the section named by postFix. accountCount says how
 * many indexes to read, and the address, emailForwardingAllowed and allowHTML keys hold each
 * entry.
 */
package net.quaritor.mobicontrol.email.popimap;

import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import java.util.ArrayList;
import java.util.List;

public class EmailRestrictionStorage {

    private static final String ACCOUNT_COUNT_KEY = "accountCount";

    private static final String ADDRESS_KEY = "address";
    private static final String FORWARDING_ALLOWED_KEY = "emailForwardingAllowed";
    private static final String HTML_ALLOWED_KEY = "allowHTML";

    private final SettingsStorage policyProvider;
    private final Logger logger;

    @Inject
    public EmailRestrictionStorage(final SettingsStorage policyProvider,
                                   final Logger logger) {
        this.policyProvider = policyProvider;
        this.logger = logger;
    }

    /**
     * The result is always marked enabled, even with zero entries. Example: accountCount 3 with no
     * address at index 1 yields two restrictions, from indexes 0 and 2, and one warning.
     */
    public EmailRestrictionSettings load(final String postFix) {
        // A count that getInteger does not supply reads as 0, which gives an empty list.
        final int accountCount = policyProvider.getValue(SettingsKey.forNameAndKey(postFix, ACCOUNT_COUNT_KEY)).getInteger().or(0);
        final List<EmailAddressRestriction> addresses = new ArrayList<>();
        for (int i = 0; i < accountCount; i++) {
            final String email = policyProvider.getValue(SettingsKey.forNameAndKey(postFix, ADDRESS_KEY).withIndex(i)).getString().or("");
            if (TextUtils.isEmpty(email)) {
                logger.warningFormat("[EmailRestrictionStorage][get] No email address in email policy index %d", i);
                continue;
            }

            // Missing flags default to true, so an address stored without flags allows both
            // forwarding and HTML.
            final boolean forwardingAllowed = policyProvider.getValue(SettingsKey.forNameAndKey(postFix, FORWARDING_ALLOWED_KEY).withIndex(i)).getBoolean().or(true);
            final boolean htmlEmailAllowed = policyProvider.getValue(SettingsKey.forNameAndKey(postFix, HTML_ALLOWED_KEY).withIndex(i)).getBoolean().or(true);

            addresses.add(new EmailAddressRestriction(email, forwardingAllowed, htmlEmailAllowed));
        }

        return new EmailRestrictionSettings(true, addresses);
    }

}
