// Stand-in for the vendor enterprise SDK's Exchange account policy (android.app.enterprise.ExchangeAccountPolicy):
// keeps the Exchange accounts and their settings the calls set, and answers from them.
package android.app.enterprise;

import android.provider.Settings;

public class ExchangeAccountPolicy {

    /** Broadcast sent by sendAccountsChangedBroadcast(). */
    public static final String ACTION_ACCOUNTS_CHANGED = "android.app.enterprise.action.EXCHANGE_ACCOUNTS_CHANGED";

    private final EnterpriseDevice device;
    private final AccountStore accounts;

    ExchangeAccountPolicy(final EnterpriseDevice device) {
        this.device = device;
        this.accounts = new AccountStore(device, "exchange");
    }

    public long addNewAccount(final String accountName, final String senderName, final String signature, final String domain,
                              final int serverType, final int serverPort, final boolean ssl, final String serverAddress,
                              final String userName, final String password, final boolean acceptAllCertificates,
                              final boolean syncContacts, final String emailAddress, final boolean syncCalendar,
                              final boolean syncSchedule, final boolean isDefault, final String mailFormat,
                              final String certificateAlias) {
        final Account account = account(accountName, senderName, signature, domain, serverAddress, userName, emailAddress);
        account.mSettings.put("serverType", serverType);
        account.mSettings.put("serverPort", serverPort);
        account.mSettings.put("ssl", ssl);
        account.mSettings.put("password", password);
        account.mSettings.put("acceptAllCertificates", acceptAllCertificates);
        account.mSettings.put("syncContacts", syncContacts);
        account.mSettings.put("syncCalendar", syncCalendar);
        account.mSettings.put("syncSchedule", syncSchedule);
        account.mSettings.put("default", isDefault);
        account.mSettings.put("mailFormat", mailFormat);
        account.mSettings.put("certificateAlias", certificateAlias);
        return accounts.add(account);
    }

    public long addNewAccount(final String accountName, final String senderName, final String signature, final String domain,
                              final int serverType, final int serverPort, final boolean ssl, final String serverAddress,
                              final String userName, final String password, final boolean acceptAllCertificates,
                              final boolean syncContacts, final String syncInterval, final boolean syncCalendar,
                              final boolean syncSchedule, final boolean isDefault, final String retrievalSize,
                              final String emailAddress, final int dataSync, final int itemSync, final int contactSync,
                              final int activeInbox, final int activePeak, final int inboxComplete, final int outboxMemory,
                              final int peakMemory, final boolean ready, final int incomingSsl, final int outgoingSsl,
                              final byte[] certificate, final String deviceId) {
        final Account account = account(accountName, senderName, signature, domain, serverAddress, userName, emailAddress);
        account.mSettings.put("serverType", serverType);
        account.mSettings.put("serverPort", serverPort);
        account.mSettings.put("ssl", ssl);
        account.mSettings.put("password", password);
        account.mSettings.put("acceptAllCertificates", acceptAllCertificates);
        account.mSettings.put("syncContacts", syncContacts);
        account.mSettings.put("syncInterval", syncInterval);
        account.mSettings.put("syncCalendar", syncCalendar);
        account.mSettings.put("syncSchedule", syncSchedule);
        account.mSettings.put("default", isDefault);
        account.mSettings.put("retrievalSize", retrievalSize);
        account.mSettings.put("dataSync", dataSync);
        account.mSettings.put("itemSync", itemSync);
        account.mSettings.put("contactSync", contactSync);
        account.mSettings.put("activeInbox", activeInbox);
        account.mSettings.put("activePeak", activePeak);
        account.mSettings.put("inboxComplete", inboxComplete);
        account.mSettings.put("outboxMemory", outboxMemory);
        account.mSettings.put("peakMemory", peakMemory);
        account.mSettings.put("ready", ready);
        account.mSettings.put("incomingSsl", incomingSsl);
        account.mSettings.put("outgoingSsl", outgoingSsl);
        account.mSettings.put("certificate", certificate);
        account.mSettings.put("deviceId", deviceId);
        return accounts.add(account);
    }

    private static Account account(final String accountName, final String senderName, final String signature, final String domain,
                                   final String serverAddress, final String userName, final String emailAddress) {
        final Account account = new Account();
        account.mDisplayName = accountName;
        account.mSenderName = senderName;
        account.mSignature = signature;
        account.mDomain = domain;
        account.mServerAddress = serverAddress;
        account.mUserName = userName;
        account.mEmailAddress = emailAddress;
        return account;
    }

    public Account getAccountDetails(final long id) {
        return accounts.get(id);
    }

    public long getAccountId(final String domain, final String emailAddress, final String userName) {
        return accounts.find(domain, emailAddress, userName);
    }

    public long setAccountBaseParameters(final String accountName, final String senderName, final String signature,
                                         final String password, final long id) {
        final Account account = accounts.get(id);
        if (account == null) {
            return AccountStore.NO_ACCOUNT;
        }
        account.mDisplayName = accountName;
        account.mSenderName = senderName;
        account.mSignature = signature;
        account.mSettings.put("password", password);
        return id;
    }

    public boolean deleteAccount(final long id) {
        return accounts.delete(id);
    }

    public void sendAccountsChangedBroadcast() {
        accounts.sendChanged(ACTION_ACCOUNTS_CHANGED);
    }

    public String getDeviceId() {
        // the id Exchange servers know this device by: the host's Android id
        return device.getContext() == null ? null
                : Settings.Secure.getString(device.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public boolean setSyncSchedules(final int peakStart, final int peakEnd, final int peakDays, final long id) {
        return accounts.set(id, "syncSchedules", new int[]{peakStart, peakEnd, peakDays});
    }

    public boolean setSyncPeakTimings(final int dayTime, final int offPeak, final int nightTime, final long id) {
        return accounts.set(id, "syncPeakTimings", new int[]{dayTime, offPeak, nightTime});
    }

    public boolean setDataSyncs(final boolean emails, final boolean calendar, final boolean contacts, final boolean tasks, final long id) {
        return accounts.set(id, "dataSyncs", new boolean[]{emails, calendar, contacts, tasks});
    }

    public boolean setSSL(final boolean ssl, final long id) {
        return accounts.set(id, "ssl", ssl);
    }

    public boolean setAcceptAllCertificates(final boolean accept, final long id) {
        return accounts.set(id, "acceptAllCertificates", accept);
    }

    public boolean setAlwaysVibrateOnEmailNotification(final boolean vibrate, final long id) {
        return accounts.set(id, "alwaysVibrate", vibrate);
    }

    public boolean setSilentVibrateOnEmailNotification(final boolean vibrate, final long id) {
        return accounts.set(id, "silentVibrate", vibrate);
    }

    public boolean setSignature(final String signature, final long id) {
        final Account account = accounts.get(id);
        if (account == null) {
            return false;
        }
        account.mSignature = signature;
        return true;
    }

    public boolean setPastDaysToSync(final int days, final long id) {
        return accounts.set(id, "pastDaysToSync", days);
    }

    public boolean setSyncInterval(final int minutes, final long id) {
        return accounts.set(id, "syncInterval", minutes);
    }

    public boolean setSenderName(final String senderName, final long id) {
        final Account account = accounts.get(id);
        if (account == null) {
            return false;
        }
        account.mSenderName = senderName;
        return true;
    }

    public boolean setAccountName(final String accountName, final long id) {
        final Account account = accounts.get(id);
        if (account == null) {
            return false;
        }
        account.mDisplayName = accountName;
        return true;
    }

    public boolean setPassword(final String password, final long id) {
        return accounts.set(id, "password", password);
    }
}
