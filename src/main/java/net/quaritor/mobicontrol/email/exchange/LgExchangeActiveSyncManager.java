/*
 * Turns an ExchangeAccount into an LG MDM Exchange configuration and drives the LG config manager
 * to add, modify or delete it. getMappingId builds and adds the config and returns a
 * separator-joined id of domain, user name, server address and user e-mail. getDescription,
 * isConfigured and getConfigError later split such an id on a pipe pattern and read its second and
 * fourth parts. Both the add and the modify path call buildConfig, so they send the same field
 * layout, and static converters turn account codes into the day counts and intervals the config
 * expects.
 */
package net.quaritor.mobicontrol.email.exchange;

import android.content.Context;
import android.text.TextUtils;

import com.google.common.base.Optional;
import com.lge.mdm.config.LGMDMEXCHANGEConfig;

import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.email.LgExchangeConfigManager;
import net.quaritor.mobicontrol.email.common.EmailAccountIdMapping;
import net.quaritor.mobicontrol.email.common.EmailConstants;
import net.quaritor.mobicontrol.email.common.LgEmailUtils;
import net.quaritor.mobicontrol.email.exchange.configuration.AccountHandle;
import net.quaritor.mobicontrol.email.exchange.configuration.BaseExchangeAccount;
import net.quaritor.mobicontrol.email.exchange.configuration.ExchangeAccount;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.bf.collect.Joiner;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LgExchangeActiveSyncManager implements ExchangeConfigHelper {
    /**
     * syncDays value that toRetryInterval maps to UNSET_VALUE instead of passing it through.
     */
    private static final int SENTINEL_KEEP_CURRENT = -2;
    /**
     * Divisor applied to positive timeouts in buildConfig, so a value of 4096 becomes 4.
     */
    private static final int KB_UNIT = 1024;

    private final LgExchangeConfigManager accountService;
    private final Context context;
    private final Logger logger;

    // Aging filter days number
    private static final int AGE_1_DAY = 1;
    /**
     * Day counts returned by the two age-filter converters; 1, 3, 7, 14 and 30 appear in both
     * mappings.
     */
    private static final int AGE_3_DAYS = 3;
    private static final int AGE_7_DAYS = 7;
    private static final int AGE_14_DAYS = 14;
    private static final int AGE_30_DAYS = 30;
    private static final int AGE_90_DAYS = 90;
    private static final int AGE_180_DAYS = 180;
    private static final int AGE_3650_DAYS = 3650;
    // Aging filter LG code
    private static final int AGE_FILTER_CODE_1 = 1;
    private static final int AGE_FILTER_CODE_2 = 2;
    private static final int AGE_FILTER_CODE_3 = 3;
    private static final int AGE_FILTER_CODE_4 = 4;
    private static final int AGE_FILTER_CODE_5 = 5;
    // Calendar aging filter LG code
    private static final int CALENDAR_FILTER_CODE_1 = 1;
    private static final int CALENDAR_FILTER_CODE_2 = 2;
    private static final int CALENDAR_FILTER_CODE_3 = 3;
    private static final int CALENDAR_FILTER_CODE_4 = 4;
    private static final int CALENDAR_FILTER_CODE_5 = 5;
    private static final int CALENDAR_FILTER_CODE_6 = 6;
    private static final int CALENDAR_FILTER_CODE_7 = 7;
    private static final int CALENDAR_FILTER_CODE_8 = 8;

    /**
     * Value for "no value": buildConfig writes it to the attachment size and identity certificate
     * fields, and toRetryInterval both produces it from -2 and maps it, as input, to 0.
     */
    @Legacy
    static final int UNSET_VALUE = -1;

    public LgExchangeActiveSyncManager(@NotNull final LgExchangeConfigManager accountService,
                                       @NotNull final Context context,
                                       @NotNull final Logger logger) {
        this.context = context;
        this.logger = logger;
        this.accountService = accountService;
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("BC_UNCONFIRMED_CAST")
    @Override
    public String getMappingId(ExchangeAccount account, EmailAccountIdMapping existingMapping) {
        // An account is only created when login name, server path and username are all non-empty;
        // otherwise the DEFERRED_CREATION marker is returned instead of an id and nothing is sent
        // to the config manager.
        boolean noLoginOrServerPath = TextUtils.isEmpty(account.getLoginName()) || TextUtils.isEmpty(account.getServerPath());
        boolean noExchangeAccount = TextUtils.isEmpty(account.getUsername());
    
        if (!noLoginOrServerPath && !noExchangeAccount) {
            // With no existing mapping the config is added unconditionally; with a mapping it is
            // added again only when LgEmailUtils already reports the login as an Exchange account,
            // otherwise BUSY_CREATION is returned and nothing is added.
            if (existingMapping == null || LgEmailUtils.isExchangeAccount(context, account.getLoginName())) {
                final LGMDMEXCHANGEConfig config = buildConfig(account);
                logger.debug("Creating LG MDM account");
                accountService.addConfig(config);
    
                // The join order fixes the id layout read elsewhere: index 1 holds userName and
                // index 3 holds userEmail, which getDescription and extractEmail rely on.
                return Joiner.on(EmailConstants.SEPARATOR).join(config.domain, config.userName, config.serverAddress, config.userEmail);
            } else {
                logger.warning("LG EAS: Account creation engaged - please wait ..");
                return "BUSY_CREATION";
            }
        } else {
            logger.infoFormat("[LgExchangeActiveSyncManager][createNewAccount] Pending account id=%s", account.getEmailAddress());
            return "DEFERRED_CREATION";
        }
    }

    @Legacy
    static LGMDMEXCHANGEConfig buildConfig(ExchangeAccount account) {
        final LGMDMEXCHANGEConfig config = new LGMDMEXCHANGEConfig();

        int timeout = account.getTimeout();
        // Only positive timeouts are divided, using integer division: 10240 gives 10 and 1000
        // gives 0, while 0 and negatives such as -1 pass through unchanged.
        final int timeoutInKb = timeout > 0 ? timeout / KB_UNIT : timeout;

        config.allowHTMLEmail = account.isEnabled();
        config.CalendarSyncronization = account.isAcceptCertificates();
        config.ContactsSyncronization = true;
        config.EmailSyncronization = true;
        config.TasksSyncronization = true;
        config.attachmentsEnabled = true;
        config.maxEmailBodyTruncationSize = timeoutInKb;
        config.maxEmailHTMLBodyTruncationSize = timeoutInKb;
        config.maxAttachmentSize = UNSET_VALUE;
        config.requireEncryptionSMIMEAlgorithm = 0;
        config.allowSMIMEEncryptionAlgorithmNegotiation = 0;
        config.IdentityCertificateId = UNSET_VALUE;
        config.signedSMIMEAlgorithm = 0;
        config.requireEncryptedSMIMEMessages = false;
        config.allowSMIMESoftCerts = false;
        config.maxEmailAgeFilter = toAgeFilterDays(account.getSyncPeriod());
        config.maxCalenderAgeFilter = toCalendarAgeFilterDays(account.getFlags());
        config.SSLRequired = account.isSyncTasks() || account.isSyncNotes();

        config.retrieveInterval = toRetryInterval(account.getSyncDays());
        config.domain = account.getUserDomain();
        // When the account password is empty or null, the config name falls back to the server
        // path.
        config.name = TextUtils.isEmpty(account.getPassword()) ? account.getServerPath() : account.getPassword();
        config.password = account.getUsername();
        config.serverAddress = account.getServerUrl();
        config.userEmail = account.getLoginName();
        config.userName = account.getServerPath();
        return config;
    }

    @Legacy
    static int toRetryInterval(int syncDays) {
        // Values other than the two sentinels pass through unchanged, for example 15 stays 15; -2
        // becomes -1 and -1 becomes 0.
        int retryInterval = syncDays;

        if (syncDays == SENTINEL_KEEP_CURRENT) {
            retryInterval = UNSET_VALUE;
        } else if (syncDays == UNSET_VALUE) {
            retryInterval = 0;
        }
        return retryInterval;
    }

    @Legacy
    static int toAgeFilterDays(int filterId) {
        // Code 2 and every unknown code, including 0 and negatives, keep the 3-day default, which
        // is why case 2 only breaks; for example 4 gives 14 and 9 gives 3.
        int days = AGE_3_DAYS;

        switch (filterId) {
            case AGE_FILTER_CODE_1:
                days = AGE_1_DAY;
                break;
            case AGE_FILTER_CODE_2:
                break;
            case AGE_FILTER_CODE_3:
                days = AGE_7_DAYS;
                break;
            case AGE_FILTER_CODE_4:
                days = AGE_14_DAYS;
                break;
            case AGE_FILTER_CODE_5:
                days = AGE_30_DAYS;
                break;
            default:
                break;
        }
        return days;
    }

    @Legacy
    static int toCalendarAgeFilterDays(int filterId) {
        // 30 days is the result for code 5 and for any unknown code; the mapping reaches 3650 days
        // for code 8.
        int days = AGE_30_DAYS;
        switch (filterId) {
            case CALENDAR_FILTER_CODE_1:
                days = AGE_1_DAY;
                break;
            case CALENDAR_FILTER_CODE_2:
                days = AGE_3_DAYS;
                break;
            case CALENDAR_FILTER_CODE_3:
                days = AGE_7_DAYS;
                break;
            case CALENDAR_FILTER_CODE_4:
                days = AGE_14_DAYS;
                break;
            case CALENDAR_FILTER_CODE_5:
                break;
            case CALENDAR_FILTER_CODE_6:
                days = AGE_90_DAYS;
                break;
            case CALENDAR_FILTER_CODE_7:
                days = AGE_180_DAYS;
                break;
            case CALENDAR_FILTER_CODE_8:
                days = AGE_3650_DAYS;
                break;
            default:
                break;
        }
        return days;
    }

    @Override
    public Optional<String> getAccountIdOptional(BaseExchangeAccount account, @Nullable EmailAccountIdMapping existingMapping) { // NOSONAR
        // A stored mapping's native id always wins; without one the login name becomes the id only
        // if LgEmailUtils sees it as an Exchange account, otherwise the result is absent.
        return existingMapping == null ?
                LgEmailUtils.isExchangeAccount(context, account.getLoginName()) ? Optional.of(account.getLoginName()) : Optional.absent() :
                Optional.of(existingMapping.getNativeId());
    }

    @Override
    public String getDescription(String accountId, ExchangeAccount account) {
        // The config is rebuilt from the current account and then patched with values recovered
        // from the stored id before being sent as a modification.
        final LGMDMEXCHANGEConfig config = buildConfig(account);
        // The id must split into at least four parts or the indexing below throws
        // ArrayIndexOutOfBoundsException; Pattern.split also drops trailing empty parts, so an id
        // ending in an empty e-mail is shorter than it looks.
        final String[] parts = EmailConstants.PIPE_SPLIT_PATTERN.split(accountId);
        final String userName = parts[1];
        final String userEmail = parts[3];

        // properly fill the (user) email
        if (TextUtils.isEmpty(config.userEmail)) {
            config.userEmail = userEmail;
        }
        // use the right (user) login name
        if (TextUtils.isEmpty(config.userName)) {
            config.userName = userName;
        }
        // prevent overwriting with empty password
        if (config.password != null && config.password.isEmpty()) {
            config.password = null;
        }
        accountService.modifyConfig(config);

        // The id is returned unchanged whatever modifyConfig does.
        return accountId;
    }

    @Override
    public boolean isConfigured(AccountHandle account) {
        // Only the e-mail part of the native id is passed on to pick the LG config to delete.
        final String email = extractEmail(account.getNativeId());

        logger.debugFormat("[LgExchangeActiveSyncManager][doDeleteAccount] Deleting account %s", account);
        // The config is deleted on every call, and true is returned without looking at the
        // manager's result.
        accountService.deleteConfig(email);

        return true;
    }

    @Override
    public String getExchangeId() {
        // Reads the active-sync id at index 0 only.
        return accountService.getActiveSyncId(0);
    }

    @Override
    public String getConfigError(AccountHandle accountId) {
        // Same fourth-part read as extractEmail, applied to the handle's native id, and it fails
        // the same way on ids with fewer than four parts.
        final String[] parts = EmailConstants.PIPE_SPLIT_PATTERN.split(accountId.getNativeId());
        return parts[3];
    }

    private static String extractEmail(String id) {
        // the fourth part of the account id is the user e-mail
        final String[] parts = EmailConstants.PIPE_SPLIT_PATTERN.split(id);
        return parts[3];
    }
}
