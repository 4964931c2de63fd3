/*
 * Fluent wrapper over one container's ExchangeAccountPolicy, obtained from
 * ExchangeAccountService.getAccountEditor. Each setter forwards its value and the account id to
 * the matching policy call and returns the editor so that calls can chain; the policy's own
 * results are not passed back. notifyAccountsChanged sends the accounts-changed broadcast and
 * returns nothing, so it ends a chain after the setters.
 */
package net.quaritor.mobicontrol.email;

import android.app.enterprise.ExchangeAccountPolicy;

public class ExchangeAccountEditor {
    final ExchangeAccountService service;
    private final ExchangeAccountPolicy policy;

    /**
     * Package-private, so editors come from the service, which supplies a policy already looked up
     * for a container; the editor does no lookups of its own.
     */
    ExchangeAccountEditor(ExchangeAccountService service, ExchangeAccountPolicy policy) {
        this.service = service;
        this.policy = policy;
    }

    public ExchangeAccountEditor setSsl(boolean isSSL, long accountId)
    {
        policy.setSSL(isSSL, accountId);
        return this;
    }

    public ExchangeAccountEditor setAcceptAllCertificates(boolean isTrueAcceptAll, long accountId)
    {
        policy.setAcceptAllCertificates(isTrueAcceptAll, accountId);
        return this;
    }

    public ExchangeAccountEditor setAlwaysVibrateOnNotification(boolean alwaysVibrateOnEmailNotification, long accountId)
    {
        policy.setAlwaysVibrateOnEmailNotification(alwaysVibrateOnEmailNotification, accountId);
        return this;
    }

    public ExchangeAccountEditor setSilentVibrateOnNotification(boolean silentVibrateOnEmailNotification, long accountId)
    {
        policy.setSilentVibrateOnEmailNotification(silentVibrateOnEmailNotification, accountId);
        return this;
    }

    public ExchangeAccountEditor setSignature(String signature, long accountId)
    {
        policy.setSignature(signature, accountId);
        return this;
    }

    public ExchangeAccountEditor setPastDaysToSync(int daysOfEmailToSync, long accountId){
        policy.setPastDaysToSync(daysOfEmailToSync, accountId);
        return this;
    }

    public ExchangeAccountEditor setSyncInterval(int syncInterval, long accountId)
    {
        policy.setSyncInterval(syncInterval, accountId);
        return this;
    }

    public ExchangeAccountEditor setSenderName(String senderName, long accountId)
    {
        policy.setSenderName(senderName, accountId);
        return this;
    }

    public ExchangeAccountEditor setAccountName(String accountName, long accountId)
    {
        policy.setAccountName(accountName, accountId);
        return this;
    }

    public ExchangeAccountEditor setPassword(String password, long accountId)
    {
        policy.setPassword(password, accountId);
        return this;
    }

    /**
     * Call after the setters, so that the broadcast follows the changes made through this editor.
     */
    public void notifyAccountsChanged()
    {
        policy.sendAccountsChangedBroadcast();
    }
}
