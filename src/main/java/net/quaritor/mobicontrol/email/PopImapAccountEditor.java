/*
 * Fluent wrapper over one container's EmailAccountPolicy for changing an existing POP/IMAP
 * account, obtained from PopImapAccountService.getAccountEditor. Every setter forwards its value
 * with the account id to the matching policy call and returns the editor for chaining, discarding
 * whatever the policy returns. Incoming and outgoing servers have separate SSL, certificate and
 * path prefix setters. sendAccountsChangedBroadcast ends a chain of edits.
 */
package net.quaritor.mobicontrol.email;

import android.app.enterprise.EmailAccountPolicy;

public class PopImapAccountEditor
{
    final PopImapAccountService service;
    private final EmailAccountPolicy policy;

    /**
     * Package-private, so editors are built by the service with a policy already resolved for a
     * container; the editor does no lookups of its own.
     */
    PopImapAccountEditor(PopImapAccountService service, EmailAccountPolicy policy) {
        this.service = service;
        this.policy = policy;
    }

    public PopImapAccountEditor setSyncInterval(int syncInterval, long accountId)
    {
        policy.setSyncInterval(syncInterval, accountId);
        return this;
    }

    public PopImapAccountEditor setAlwaysVibrateOnNotification(boolean alwaysVibrateOnEmailNotification, long accountId)
    {
        policy.setAlwaysVibrateOnEmailNotification(alwaysVibrateOnEmailNotification, accountId);
        return this;
    }

    public PopImapAccountEditor setSilentVibrateOnNotification(boolean silentVibrateOnEmailNotification, long accountId)
    {
        policy.setSilentVibrateOnEmailNotification(silentVibrateOnEmailNotification, accountId);
        return this;
    }

    public PopImapAccountEditor setSignature(String signature, long accountId)
    {
        policy.setSignature(signature, accountId);
        return this;
    }

    public PopImapAccountEditor setIncomingAcceptAllCertificates(boolean incomingServerAcceptAllCertificates, long accountId)
    {
        policy.setInComingServerAcceptAllCertificates(incomingServerAcceptAllCertificates, accountId);
        return this;
    }

    public PopImapAccountEditor setIncomingSsl(boolean incomingServerSSL, long accountId)
    {
        policy.setInComingServerSSL(incomingServerSSL, accountId);
        return this;
    }

    public PopImapAccountEditor setIncomingPathPrefix(String incomingServerPathPrefix, long accountId)
    {
         policy.setInComingServerPathPrefix(incomingServerPathPrefix, accountId);
         return this;
    }

    public PopImapAccountEditor setOutgoingAcceptAllCertificates(boolean outGoingServerAcceptAllCertificates, long accountId)
    {
        policy.setOutGoingServerAcceptAllCertificates(outGoingServerAcceptAllCertificates, accountId);
        return this;
    }

    public PopImapAccountEditor setOutgoingSsl(boolean outGoingServerSSL, long accountId)
    {
        policy.setOutGoingServerSSL(outGoingServerSSL, accountId);
        return this;
    }

    public PopImapAccountEditor setOutgoingPathPrefix(String outGoingServerPathPrefix, long accountId)
    {
        policy.setOutGoingServerPathPrefix(outGoingServerPathPrefix, accountId);
        return this;
    }

    /**
     * Returns nothing, so it ends a chain; call it after the setters so the broadcast follows the
     * changes.
     */
    public void sendAccountsChangedBroadcast()
    {
        policy.sendAccountsChangedBroadcast();
    }

}
