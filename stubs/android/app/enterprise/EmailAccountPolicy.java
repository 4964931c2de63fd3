// Stand-in for the vendor enterprise SDK's POP/IMAP account policy (android.app.enterprise.EmailAccountPolicy):
// keeps the e-mail accounts and their settings the calls set, and answers from them.
package android.app.enterprise;

public class EmailAccountPolicy {

    /** Broadcast sent by sendAccountsChangedBroadcast(). */
    public static final String ACTION_ACCOUNTS_CHANGED = "android.app.enterprise.action.EMAIL_ACCOUNTS_CHANGED";

    private final AccountStore accounts;

    /** Made by the injector where nothing binds the policy: it works on the running application's device. */
    public EmailAccountPolicy() {
        this(EnterpriseDevice.current());
    }

    EmailAccountPolicy(final EnterpriseDevice device) {
        this.accounts = new AccountStore(device, "email");
    }

    /**
     * Unlike the SDK, which creates the account in the device's e-mail application, this stub only
     * keeps a record of the account.
     */
    public long addNewAccount(final String emailAddress, final String inProtocol, final String inServer, final int inPort,
                              final String inLogin, final String inPassword, final String outProtocol,
                              final String outServer, final int outPort, final String outLogin,
                              final String outPassword) {
        final Account account = account(emailAddress, inProtocol, inServer, inPort, inLogin, inPassword, outProtocol,
                outServer, outPort, outLogin, outPassword);
        return accounts.add(account);
    }

    public long addNewAccount(final String emailAddress, final String inProtocol, final String inServer, final int inPort,
                              final String inLogin, final String inPassword, final String outProtocol,
                              final String outServer, final int outPort, final String outLogin,
                              final String outPassword, final boolean outgoingSsl, final boolean outgoingTls,
                              final boolean outgoingAcceptAll, final boolean incomingSsl, final boolean incomingTls,
                              final boolean incomingAcceptAll, final String signature, final boolean isDefault) {
        final Account account = account(emailAddress, inProtocol, inServer, inPort, inLogin, inPassword, outProtocol,
                outServer, outPort, outLogin, outPassword);
        account.mSettings.put("outgoingSsl", outgoingSsl);
        account.mSettings.put("outgoingTls", outgoingTls);
        account.mSettings.put("outgoingAcceptAllCertificates", outgoingAcceptAll);
        account.mSettings.put("incomingSsl", incomingSsl);
        account.mSettings.put("incomingTls", incomingTls);
        account.mSettings.put("incomingAcceptAllCertificates", incomingAcceptAll);
        account.mSignature = signature;
        account.mSettings.put("default", isDefault);
        return accounts.add(account);
    }

    // The SDK's order: address, incoming protocol, server, port, login, password, then the same for outgoing.
    private static Account account(final String emailAddress, final String inProtocol, final String inServer, final int inPort,
                                   final String inLogin, final String inPassword, final String outProtocol,
                                   final String outServer, final int outPort, final String outLogin, final String outPassword) {
        final Account account = new Account();
        // POP/IMAP accounts are found by login, server and protocol: the protocol takes the domain's place
        account.mDomain = inProtocol;
        account.mDisplayName = emailAddress;
        account.mEmailAddress = emailAddress;
        account.mUserName = inLogin;
        account.mServerAddress = inServer;
        account.mSettings.put("incomingPort", inPort);
        account.mSettings.put("incomingPassword", inPassword);
        account.mSettings.put("outgoingProtocol", outProtocol);
        account.mSettings.put("outgoingServer", outServer);
        account.mSettings.put("outgoingPort", outPort);
        account.mSettings.put("outgoingUserName", outLogin);
        account.mSettings.put("outgoingPassword", outPassword);
        return account;
    }

    public long getAccountId(final String login, final String server, final String protocol) {
        return accounts.findByServer(protocol, server, login);
    }

    /** The stand-in's view of an account (tests read what the calls set). */
    public Account getAccountDetails(final long id) {
        return accounts.get(id);
    }

    public boolean deleteAccount(final long id) {
        return accounts.delete(id);
    }

    public void sendAccountsChangedBroadcast() {
        accounts.sendChanged(ACTION_ACCOUNTS_CHANGED);
    }

    public boolean setSyncInterval(final int minutes, final long id) {
        return accounts.set(id, "syncInterval", minutes);
    }

    public boolean setSignature(final String signature, final long id) {
        return accounts.set(id, "signature", signature);
    }

    public boolean setAlwaysVibrateOnEmailNotification(final boolean vibrate, final long id) {
        return accounts.set(id, "alwaysVibrate", vibrate);
    }

    public boolean setSilentVibrateOnEmailNotification(final boolean vibrate, final long id) {
        return accounts.set(id, "silentVibrate", vibrate);
    }

    public boolean setInComingServerAcceptAllCertificates(final boolean accept, final long id) {
        return accounts.set(id, "incomingAcceptAllCertificates", accept);
    }

    public boolean setInComingServerSSL(final boolean ssl, final long id) {
        return accounts.set(id, "incomingSsl", ssl);
    }

    public boolean setInComingServerPathPrefix(final String prefix, final long id) {
        return accounts.set(id, "incomingPathPrefix", prefix);
    }

    public boolean setOutGoingServerAcceptAllCertificates(final boolean accept, final long id) {
        return accounts.set(id, "outgoingAcceptAllCertificates", accept);
    }

    public boolean setOutGoingServerSSL(final boolean ssl, final long id) {
        return accounts.set(id, "outgoingSsl", ssl);
    }

    public boolean setOutGoingServerPathPrefix(final String prefix, final long id) {
        return accounts.set(id, "outgoingPathPrefix", prefix);
    }
}
