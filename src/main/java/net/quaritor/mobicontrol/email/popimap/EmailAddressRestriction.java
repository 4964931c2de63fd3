/*
 * Immutable per-address policy stating whether forwarding and HTML mail are allowed for one email
 * address. EmailRestrictionStorage builds it, and EmailRestrictionSettings looks it up by address.
 */
package net.quaritor.mobicontrol.email.popimap;

public class EmailAddressRestriction {
    private final String emailAddress;
    private final boolean emailForwardingAllowed;
    private final boolean htmlEmailAllowed;

    public EmailAddressRestriction(final String emailAddress, final boolean emailForwardingAllowed, final boolean htmlEmailAllowed) {
        this.emailAddress = emailAddress;
        this.emailForwardingAllowed = emailForwardingAllowed;
        this.htmlEmailAllowed = htmlEmailAllowed;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public boolean isEmailForwardingAllowed() {
        return emailForwardingAllowed;
    }

    public boolean isHtmlEmailAllowed() {
        return htmlEmailAllowed;
    }

    @Override
    public String toString() {
        // The printed label is EmailAddressRestrictionSettings rather than the class name, so log
        // searches must use that text.
        return "EmailAddressRestrictionSettings{" +
                "emailAddress='" + emailAddress + '\'' +
                ", emailForwardingAllowed=" + emailForwardingAllowed +
                ", htmlEmailAllowed=" + htmlEmailAllowed +
                '}';
    }
}
