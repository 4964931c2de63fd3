/*
 * Handles one account type's entries, keyed by string, for each EmailOperation;
 * EmailPolicyProcessor logs any PolicyException a method throws.
 */
package net.quaritor.mobicontrol.email;

import net.quaritor.mobicontrol.processing.PolicyException;

import java.util.Map;

public interface EmailProcessor {
    void apply(Map<String, EmailEntry> emails) throws PolicyException;
    void wipe(Map<String, EmailEntry> emails) throws PolicyException;
    void rollback(Map<String, EmailEntry> emails) throws PolicyException;
}
