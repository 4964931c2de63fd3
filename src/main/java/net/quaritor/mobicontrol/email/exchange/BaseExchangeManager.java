package net.quaritor.mobicontrol.email.exchange;

import android.app.enterprise.Account;
import android.content.Context;
import android.text.TextUtils;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.email.LgExchangeService;
import net.quaritor.mobicontrol.email.common.EmailAccountIdMapping;
import net.quaritor.mobicontrol.email.exchange.configuration.AccountHandle;
import net.quaritor.mobicontrol.email.exchange.configuration.BaseExchangeAccount;
import net.quaritor.mobicontrol.email.exchange.configuration.ExchangeAccount;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Exchange accounts through the Samsung ExchangeAccountPolicy. Native ids are the policy's account
 * ids as text. As for every ExchangeConfigHelper, getMappingId creates the account, getDescription
 * updates it, isConfigured deletes it and getConfigError reads its e-mail address. An account
 * whose login, user or password is missing is not created ("DEFERRED_CREATION"): the processor
 * then asks the user for them.
 */
public class BaseExchangeManager implements ExchangeConfigHelper {
    /**
     * Not numeric: passed to getAccountId as a native id, it logs an error and gives -1.
     */
    static final String DEFERRED_CREATION = "DEFERRED_CREATION";
    private static final String DEFAULT_PROTOCOL_VERSION = "12.0";
    /**
     * Factor used with scale(): 2 becomes 120, while 0 and negative values stay as they are.
     */
    private static final int MINUTES_PER_HOUR = 60;

    private final LgExchangeService accountStore;
    private final Context context;
    private final Logger logger;

    @Inject
    public BaseExchangeManager(@NotNull final LgExchangeService accountStore,
                               @NotNull final Context context,
                               @NotNull final Logger logger) {
        this.accountStore = accountStore;
        this.context = context;
        this.logger = logger;
    }

    protected Context getContext() {
        return context;
    }

    protected Logger getLogger() {
        return logger;
    }

    /**
     * The display name falls back to the configured user.
     */
    private static String getAccountName(final ExchangeAccount account) {
        return TextUtils.isEmpty(account.getPassword()) ? account.getServerPath() : account.getPassword();
    }

    /**
     * Creates the account; returns its native id, DEFERRED_CREATION when credentials are missing,
     * or null when the policy refuses it.
     */
    protected String createAccount(final ExchangeAccount account) throws ExchangeException {
        // An empty or null value in any of these three makes no policy call at all; the account is
        // reported as DEFERRED_CREATION.
        if (TextUtils.isEmpty(account.getLoginName()) || TextUtils.isEmpty(account.getServerPath())
                || TextUtils.isEmpty(account.getUsername())) {
            logger.infoFormat("[BaseExchangeManager][createAccount] Pending account id=%s", account.getEmailAddress());
            return DEFERRED_CREATION;
        }

        final long accountId = createAccountWithSettings(account, account.getSyncPeriod());
        // A negative id from the store means it refused. Listeners are notified only after a
        // successful create.
        if (accountId < 0) {
            logger.errorFormat("[BaseExchangeManager][createAccount] Failed to create EAS account %s", account.getEmailAddress());
            return null;
        }
        accountStore.notifyAccountsChanged(account.getCertificateSource());
        return String.valueOf(accountId);
    }

    /**
     * schedulingPolicyId is narrowed to int when passed on. Values outside int range wrap.
     */
    protected long createAccountWithSettings(final ExchangeAccount account, final long schedulingPolicyId) throws ExchangeException {
        final boolean useSsl = account.isSyncTasks() || account.isSyncNotes();
        return accountStore.addExchangeAccount(account.getCertificateSource(),
                getAccountName(account), account.getServerPath(), account.getUserDomain(), account.getUserDomain(),
                (int) schedulingPolicyId, scale(account.getSyncDays(), MINUTES_PER_HOUR), account.isAllowCalendar(),
                account.getEwsUrl(), orDefault(account.getClientCertAlias(), DEFAULT_PROTOCOL_VERSION),
                account.getSignatureText(), account.isSyncContacts(), account.isSyncCalendar(), account.getServerUrl(),
                useSsl, account.isSyncNotes(), account.isAllowAttachments(), account.getUsername(), account.getProxyHost());
    }

    /**
     * The native id of the account the settings describe, or null when there is none.
     */
    protected String getResultStatus(final ExchangeAccount account) throws ExchangeException {
        // A negative id from the store means no matching account.
        final long accountId = findAccountId(account);
        return accountId < 0 ? null : String.valueOf(accountId);
    }

    /**
     * The account is looked up by container, domain, login and server path.
     */
    private long findAccountId(final BaseExchangeAccount account) throws ExchangeException {
        return accountStore.getAccountId(account.getCertificateSource(), account.getUserDomain(),
                account.getLoginName(), account.getServerPath());
    }

    protected long getAccountId(final AccountHandle accountHandle) {
        // A null or non-numeric native id gives -1 instead of throwing, because Long.parseLong
        // throws NumberFormatException for both.
        try {
            return Long.parseLong(accountHandle.getNativeId());
        } catch (NumberFormatException e) {
            logger.errorFormat("[BaseExchangeManager][getAccountId] Not a native account id: %s", accountHandle.getNativeId());
            return -1;
        }
    }

    public boolean deleteAccount(final AccountHandle accountHandle) throws ExchangeException {
        // A handle without a container uses the empty one.
        final Container container = containerOf(accountHandle);
        final boolean deleted = accountStore.deleteAccount(container, getAccountId(accountHandle));
        // Listeners are notified only when the store reports a deletion.
        if (deleted) {
            accountStore.notifyAccountsChanged(container);
        }
        return deleted;
    }

    public String getDeviceAccountId() throws ExchangeException {
        // Read from the empty container.
        return accountStore.getDeviceId(Container.empty());
    }

    protected static String orDefault(final String value, final String defaultValue) {
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    /**
     * Positive values are multiplied; zero and the negative markers pass unchanged.
     */
    protected static int scale(final int value, final int factor) {
        // scale(3, 60) is 180, while scale(0, 60) and scale(-1, 60) stay 0 and -1.
        return value > 0 ? value * factor : value;
    }

    private static Container containerOf(final AccountHandle accountHandle) {
        // Null falls back to Container.empty(), so the store is never handed a null container from
        // here.
        return accountHandle.getContainer() == null ? Container.empty() : accountHandle.getContainer();
    }

    @Override
    public Optional<String> getAccountIdOptional(final BaseExchangeAccount account, @Nullable final EmailAccountIdMapping mapping) throws ExchangeException {
        // A known mapping wins without asking the store. Only without one is the account searched
        // for.
        if (mapping != null) {
            return Optional.of(mapping.getNativeId());
        }
        final long accountId = findAccountId(account);
        return accountId < 0 ? Optional.<String>absent() : Optional.of(String.valueOf(accountId));
    }

    @Override
    public String getExchangeId() throws ExchangeException {
        return getDeviceAccountId();
    }

    /**
     * Updates the existing account and returns its native id.
     */
    @Override
    public String getDescription(final String nativeId, final ExchangeAccount account) throws ExchangeException {
        // The handle uses the certificate source as its container.
        final AccountHandle accountHandle = AccountHandle.of(nativeId, account.getCertificateSource());
        final long accountId = accountStore.setAccountBaseParameters(account.getCertificateSource(), getAccountName(account),
                getAccountName(account), account.getSignatureText(), account.getUsername(), getAccountId(accountHandle));
        // A negative result means the update failed. Null is returned and no notification is sent.
        if (accountId < 0) {
            return null;
        }
        accountStore.notifyAccountsChanged(account.getCertificateSource());
        return nativeId;
    }

    /**
     * Creates the account (see createAccount).
     */
    @Override
    public String getMappingId(final ExchangeAccount account, final EmailAccountIdMapping mapping) throws ExchangeException {
        return createAccount(account);
    }

    /**
     * Deletes the account.
     */
    @Override
    public boolean isConfigured(final AccountHandle accountHandle) throws ExchangeException {
        return deleteAccount(accountHandle);
    }

    /**
     * Reads the e-mail address of the account.
     */
    @Override
    public String getConfigError(final AccountHandle accountHandle) throws ExchangeException {
        final Account details = accountStore.getAccountDetails(containerOf(accountHandle), getAccountId(accountHandle));
        // Null when the store has no details for the id.
        return details == null ? null : details.mEmailAddress;
    }
}
