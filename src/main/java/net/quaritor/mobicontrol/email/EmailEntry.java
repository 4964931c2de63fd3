/*
 * Holds the account type of one email entry. getType and getAccountType return the same field, and
 * getLowerCaseName lowercases that type's display name.
 */
package net.quaritor.mobicontrol.email;

import net.quaritor.mobicontrol.email.common.EmailAccountType;

import java.util.Locale;

public class EmailEntry {
	protected EmailAccountType type;

    protected EmailEntry() {
    }

    public void setType(EmailAccountType type)
    {
        this.type = type;
    }

	public EmailAccountType getType() { return type; }

	public EmailAccountType getAccountType() {
		return type;
	}
	
	/**
	 * Needs setType to have been called first, because type starts out null.
	 */
	public String getLowerCaseName() {
		return type.getDisplayName().toLowerCase(Locale.ENGLISH);
	}
}
