/*
 * Gives access to POP/IMAP accounts in a given container. Each call looks up the container's
 * EmailAccountPolicy through the PolicyManager and forwards the arguments. Lookup failures become
 * the processing PolicyException tagged ImapPop3, so callers handle one checked type.
 * getAccountEditor returns an editor bound to the policy resolved at that moment, and
 * PopImapAccountCreator extends this class.
 */
package net.quaritor.mobicontrol.email;

import android.app.enterprise.EmailAccountPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.processing.PolicyException;
import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.container.PolicyManager;

import org.jetbrains.annotations.NotNull;

public class PopImapAccountService
{
    private final PolicyManager policyLocator;

    @Inject
    public PopImapAccountService(@NotNull PolicyManager policyLocator)
    {
        this.policyLocator = policyLocator;
    }

    protected EmailAccountPolicy getPolicy(Container c) throws PolicyException {
        // The catch names the container package's PolicyException in full because the processing
        // PolicyException imported here has the same simple name.
        try {
            return policyLocator.getPolicy(c, EmailAccountPolicy.class);
        } catch (net.quaritor.mobicontrol.container.PolicyException ex) {
            throw new PolicyException("ImapPop3", "Failed to lookup email policy.",ex);
        }
    }

    /**
     * Finds an existing account by name, incoming address and user name; the id feeds
     * deleteAccount and the editor setters.
     */
    public long getAccountId(Container c, String accountName,
                             String incomingEmailAddress, String userName)
            throws PolicyException {
        return getPolicy(c).getAccountId(accountName, incomingEmailAddress,
                userName);
    }

    public long addNewAccount(Container c, String accountName, String senderName,
                              String emailAddress, int emailServerType, String incomingServerName,
                              String incomingServerUserName, String incomingServerPassword,
                              String outgoingServerName, int outgoingServerPort,
                              String outgoingServerUserName, String outgoingServerPassword)
            throws PolicyException {
        // Basic creation with server names, credentials and outgoing port only;
        // PopImapAccountCreator passes the SSL and sign-in options as well.
        return getPolicy(c).addNewAccount(accountName, senderName, emailAddress,
                emailServerType, incomingServerName, incomingServerUserName,
                incomingServerPassword, outgoingServerName, outgoingServerPort,
                outgoingServerUserName, outgoingServerPassword);
    }

    public boolean deleteAccount(Container c, long accountId) throws PolicyException {
        return getPolicy(c).deleteAccount(accountId);
    }

    public PopImapAccountEditor getAccountEditor(Container c) throws PolicyException
    {
        return new PopImapAccountEditor(this, getPolicy(c));
    }
}
