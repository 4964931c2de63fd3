/*
 * Applies per-address email restrictions through the Samsung EmailPolicy when the base receiver
 * reports that an account was created, updated or deleted. Each event carries a location: its
 * section path selects the stored restrictions, and its email selects the entry for that address.
 * With no matching entry, nothing happens. Create and update set forwarding as the restriction
 * says, and delete sets forwarding back to allowed. Subclasses extend applyPolicy and resetPolicy
 * to cover more settings.
 */
package net.quaritor.mobicontrol.email.popimap;

import android.app.enterprise.EmailPolicy;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class SamsungMdm3EmailAddon extends EmailAccountMessageReceiver {
    private final EmailRestrictionStorage accountRepository;
    private final EmailPolicy emailPolicy;
    private final Logger logger;

    @Inject
    public SamsungMdm3EmailAddon(@NotNull EmailRestrictionStorage accountRepository,
                                 @NotNull EmailPolicy emailPolicy,
                                 @NotNull Logger logger) {
        this.accountRepository = accountRepository;
        this.emailPolicy = emailPolicy;
        this.logger = logger;
    }

    @Override
    protected void onCreate(final EmailAccountLocation location) {
        logger.debugFormat("[SamsungMdm3EmailAddon][onAccountCreated] " +
                "Applying additional email policies");

        final Optional<EmailAddressRestriction> addressRestrictions =
                accountRepository.load(location.getSectionPath()).findAddress(location.getEmail());
        if (addressRestrictions.isPresent()) {
            applyPolicy(addressRestrictions.get());
        }
    }

    /**
     * Overridable so subclasses can apply further restrictions after calling this one.
     */
    protected void applyPolicy(final EmailAddressRestriction addressRestriction) {
        logger.debugFormat("[SamsungMdm3EmailAddon][applyPolicy] %s", addressRestriction);
        emailPolicy.setAllowEmailForwarding(addressRestriction.getEmailAddress(), addressRestriction.isEmailForwardingAllowed());
    }

    @Override
    protected void onDelete(EmailAccountLocation location) {
        logger.debugFormat("[SamsungMdm3EmailAddon][onAccountDeleted] " +
                "Removing additional email policies");

        final Optional<EmailAddressRestriction> addressRestrictions =
                accountRepository.load(location.getSectionPath()).findAddress(location.getEmail());
        if (addressRestrictions.isPresent()) {
            resetPolicy(addressRestrictions.get().getEmailAddress());
        }
    }

    /**
     * Sets forwarding back to allowed; the delete path passes the restriction's stored address
     * rather than the event's email.
     */
    protected void resetPolicy(final String emailAddress) {
        logger.debugFormat("[SamsungMdm3EmailAddon][resetPolicy] Resetting email policy for %s", emailAddress);
        emailPolicy.setAllowEmailForwarding(emailAddress, true);
    }

    /**
     * An update re-runs the create path, so current restrictions are applied again; a restriction
     * that has been removed from storage is not reset here.
     */
    @Override
    protected void onUpdate(EmailAccountLocation location) {
        onCreate(location);
    }

    /**
     * Lets subclasses log through the same logger, which is private here.
     */
    protected Logger getLogger() {
        return logger;
    }
}
