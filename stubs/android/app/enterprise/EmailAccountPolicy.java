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

    public long addNewAccount(final String accountName, final String senderName, final String emailAddress, final int serverType,
                              final String incomingServer, final String incomingUserName, final String incomingPassword,
                              final String outgoingServer, final int outgoingPort, final String outgoingUserName,
                              final String outgoingPassword) {
        final Account account = account(accountName, senderName, emailAddress, serverType, incomingServer, incomingUserName,
                incomingPassword, outgoingServer, outgoingPort, outgoingUserName, outgoingPassword);
        return accounts.add(account);
    }

    public long addNewAccount(final String accountName, final String senderName, final String emailAddress, final int serverType,
                              final String incomingServer, final String incomingUserName, final String incomingPassword,
                              final String outgoingServer, final int outgoingPort, final String outgoingUserName,
                              final String outgoingPassword, final boolean incomingSsl, final boolean incomingAcceptAll,
                              final boolean outgoingSsl, final boolean outgoingAcceptAll, final boolean isDefault,
                              final boolean incomingRequireSignIn, final String mailFormat, final boolean requireSecureSignIn) {
        final Account account = account(accountName, senderName, emailAddress, serverType, incomingServer, incomingUserName,
                incomingPassword, outgoingServer, outgoingPort, outgoingUserName, outgoingPassword);
        account.mSettings.put("incomingSsl", incomingSsl);
        account.mSettings.put("incomingAcceptAllCertificates", incomingAcceptAll);
        account.mSettings.put("outgoingSsl", outgoingSsl);
        account.mSettings.put("outgoingAcceptAllCertificates", outgoingAcceptAll);
        account.mSettings.put("default", isDefault);
        account.mSettings.put("incomingRequireSignIn", incomingRequireSignIn);
        account.mSettings.put("mailFormat", mailFormat);
        account.mSettings.put("requireSecureSignIn", requireSecureSignIn);
        return accounts.add(account);
    }

    private static Account account(final String accountName, final String senderName, final String emailAddress, final int serverType,
                                   final String incomingServer, final String incomingUserName, final String incomingPassword,
                                   final String outgoingServer, final int outgoingPort, final String outgoingUserName,
                                   final String outgoingPassword) {
        final Account account = new Account();
        // POP/IMAP accounts are found by name, address and user: the name takes the domain's place
        account.mDomain = accountName;
        account.mDisplayName = accountName;
        account.mSenderName = senderName;
        account.mEmailAddress = emailAddress;
        account.mUserName = incomingUserName;
        account.mServerAddress = incomingServer;
        account.mSettings.put("serverType", serverType);
        account.mSettings.put("incomingPassword", incomingPassword);
        account.mSettings.put("outgoingServer", outgoingServer);
        account.mSettings.put("outgoingPort", outgoingPort);
        account.mSettings.put("outgoingUserName", outgoingUserName);
        account.mSettings.put("outgoingPassword", outgoingPassword);
        return account;
    }

    public long getAccountId(final String accountName, final String emailAddress, final String userName) {
        return accounts.find(accountName, emailAddress, userName);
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
