/*
 * Extends the MDM3 add-on to also control HTML email per address: each apply or reset first runs
 * the parent's forwarding step, then sets HTML email. Create and update apply the restriction's
 * HTML flag, and deletion sets HTML email back to allowed.
 */
package net.quaritor.mobicontrol.email.popimap;

import android.app.enterprise.EmailPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class SamsungMdm4EmailAddon extends SamsungMdm3EmailAddon {
    /**
     * Own reference to the same policy passed to the parent, whose field is private.
     */
    @NotNull
    private final EmailPolicy emailPolicy;

    @Inject
    public SamsungMdm4EmailAddon(@NotNull EmailRestrictionStorage accountRepository,
                                 @NotNull EmailPolicy emailPolicy,
                                 @NotNull Logger logger) {
        super(accountRepository, emailPolicy, logger);
        this.emailPolicy = emailPolicy;
    }

    @Override
    protected void applyPolicy(final EmailAddressRestriction addressRestriction) {
        super.applyPolicy(addressRestriction);
        getLogger().debugFormat("[SamsungMdm4EmailAddon][applyPolicy] %s", addressRestriction);
        emailPolicy.setAllowHtmlEmail(addressRestriction.getEmailAddress(), addressRestriction.isHtmlEmailAllowed());
    }

    @Override
    protected void resetPolicy(final String emailAddress) {
        super.resetPolicy(emailAddress);
        getLogger().debugFormat("[SamsungMdm4EmailAddon][resetPolicy] Resetting email policy for %s", emailAddress);
        emailPolicy.setAllowHtmlEmail(emailAddress, true);
    }
}
