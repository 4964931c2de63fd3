/*
 * Gives access to Exchange accounts in a given container. Every call looks up that container's
 * ExchangeAccountPolicy through the PolicyManager and forwards its arguments unchanged. A failed
 * lookup is rethrown as ExchangeException, while errors raised by the policy calls themselves pass
 * through unwrapped. getAccountEditor returns an ExchangeAccountEditor bound to the policy found
 * at that moment, and LgExchangeService reuses getPolicy for its own calls.
 */
package net.quaritor.mobicontrol.email;

import android.app.enterprise.Account;
import android.app.enterprise.ExchangeAccountPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.container.PolicyManager;
import net.quaritor.mobicontrol.email.exchange.ExchangeException;

import org.jetbrains.annotations.NotNull;

public class ExchangeAccountService {
    private final PolicyManager locator;

    @Inject
    public ExchangeAccountService(@NotNull PolicyManager locator)
    {
        this.locator = locator;
    }

    /**
     * Protected so that subclasses can reach the policy directly. Nothing is cached, so each call
     * does a fresh lookup for the container it is given.
     */
    protected ExchangeAccountPolicy getPolicy(Container c) throws ExchangeException {
        try {
            return locator.getPolicy(c, ExchangeAccountPolicy.class);
        } catch (net.quaritor.mobicontrol.container.PolicyException ex) {
            throw new ExchangeException("Exchange - Failed to lookup email policy.",ex);
        }
    }
    public Account getAccountDetails(Container c, long id)
            throws ExchangeException {
        return getPolicy(c).getAccountDetails(id);
    }

    /**
     * Updates the name, sender, signature and password of an existing account in one call; the
     * policy's long result is returned unchanged.
     */
    public long setAccountBaseParameters(Container c, String accountName,
                                         String senderName, String signature, String password,
                                         long accountId) throws ExchangeException {

        return getPolicy(c).setAccountBaseParameters(accountName, senderName,
                signature, password, accountId);
    }

    /**
     * Finds an existing account by domain, address and user name; the returned id is what
     * deleteAccount and the editor setters take as accountId.
     */
    public long getAccountId(Container c,
                             String domain,
                             String emailAddress,
                             String userName) throws ExchangeException {

        return getPolicy(c).getAccountId(domain, emailAddress,
                userName);
    }

    /**
     * The eighteen settings are passed to addNewAccount by position, in the order it expects.
     * Neighbouring strings and booleans share a type, so a swapped argument would still compile.
     */
    public long addExchangeAccount(Container c,
                                   String accountName,
                                   String senderName,
                                   String signature,
                                   String domain,
                                   int serverType,
                                   int serverPort,
                                   boolean isSSL,
                                   String serverAddress,
                                   String userName,
                                   String password,
                                   boolean acceptAllCerts,
                                   boolean syncContacts,
                                   String emailAddress,
                                   boolean syncCalendar,
                                   boolean syncSchedule,
                                   boolean markAsDefault,
                                   String preferredMailFormat,
                                   String certificateAlias) throws ExchangeException {
        return getPolicy(c).addNewAccount(accountName,
                                   senderName,
                                   signature,
                                   domain,
                                   serverType,
                                   serverPort,
                                   isSSL,
                                   serverAddress,
                                   userName,
                                   password,
                                   acceptAllCerts,
                                   syncContacts,
                                   emailAddress,
                                   syncCalendar,
                                   syncSchedule,
                                   markAsDefault,
                                   preferredMailFormat,
                                   certificateAlias);
    }

    public boolean deleteAccount(Container c, long accountId) throws ExchangeException {
        return getPolicy(c).deleteAccount(accountId);
    }

    public void notifyAccountsChanged(Container c)throws ExchangeException {
        getPolicy(c).sendAccountsChangedBroadcast();
    }

    /**
     * The editor keeps the policy looked up now, so every later edit through it targets this
     * container.
     */
    public ExchangeAccountEditor getAccountEditor(Container c) throws ExchangeException {
        return new ExchangeAccountEditor(this, getPolicy(c));
    }
}
