/*
 * Creates a POP/IMAP account in a container with the full set of server, security and sign-in
 * options, using the EmailAccountPolicy lookup inherited from PopImapAccountService. The inherited
 * addNewAccount takes only the basic server settings. This method also passes SSL, certificate,
 * default-account, mail format and sign-in flags.
 */
package net.quaritor.mobicontrol.email;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.processing.PolicyException;
import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.container.PolicyManager;

import org.jetbrains.annotations.NotNull;

public class PopImapAccountCreator extends PopImapAccountService {

    @Inject
    public PopImapAccountCreator(@NotNull PolicyManager policyManager) {
        super(policyManager);
    }
    /**
     * All nineteen values go to the policy's addNewAccount by position, and six of the booleans
     * sit in a row, so a swapped argument compiles unnoticed. A lookup failure arrives as
     * PolicyException from getPolicy. The policy's long result is passed back unchanged.
     */
    public long createAccount(Container c,
                                     String accountName,
                                     String senderName,
                                     String emailAddress,
                                     int emailServerType,
                                     String incomingServerName,
                                     String incomingServerUserName,
                                     String incomingServerPassword,
                                     String outgoingServerName,
                                     int outgoingServerPort,
                                     String outgoingServerUserName,
                                     String outgoingServerPassword,
                                     boolean incomingSsl,
                                     boolean incomingAcceptAllCerts,
                                     boolean outgoingSsl,
                                     boolean outgoingAcceptAllCerts,
                                     boolean defaultEmail,
                                     boolean incomingRequireSignIn,
                                     String preferredMailFormat,
                                     boolean requireSecureSignIn) throws PolicyException {
        return getPolicy(c).addNewAccount(accountName,
                                   senderName,
                                   emailAddress,
                                   emailServerType,
                                   incomingServerName,
                                   incomingServerUserName,
                                   incomingServerPassword,
                                   outgoingServerName,
                                   outgoingServerPort,
                                   outgoingServerUserName,
                                   outgoingServerPassword,
                                   incomingSsl,
                                   incomingAcceptAllCerts,
                                   outgoingSsl,
                                   outgoingAcceptAllCerts,
                                   defaultEmail,
                                   incomingRequireSignIn,
                                   preferredMailFormat,
                                   requireSecureSignIn);
    }
}
