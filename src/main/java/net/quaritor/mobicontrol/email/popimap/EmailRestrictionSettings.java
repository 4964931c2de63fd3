/*
 * Holds the enabled flag and the list of per-address restrictions, with lookup by exact address.
 */
package net.quaritor.mobicontrol.email.popimap;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class EmailRestrictionSettings {
    private final boolean enabled;
    private final List<EmailAddressRestriction> addresses;

    public EmailRestrictionSettings(final boolean enabled, final List<EmailAddressRestriction> addresses) {
        this.enabled = enabled;
        // Copying into an ImmutableList means later changes to the caller's list have no effect
        // here; a null list or a null element throws.
        this.addresses = ImmutableList.copyOf(addresses);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public List<EmailAddressRestriction> getAddresses() {
        return addresses;
    }

    /**
     * Linear scan that returns the first entry whose address equals findEmail exactly, case
     * included; absent when none match.
     */
    public Optional<EmailAddressRestriction> findAddress(final String findEmail) {
        for (final EmailAddressRestriction settings : addresses) {
            if (settings.getEmailAddress().equals(findEmail)) {
                return Optional.of(settings);
            }
        }

        return Optional.absent();
    }
}
