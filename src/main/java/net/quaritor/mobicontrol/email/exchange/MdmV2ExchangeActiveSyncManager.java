/*
 * Creates and configures Exchange ActiveSync accounts through the LG MDM v2 account store.
 * createAccount checks the certificate and looks up credentials, then passes account fields plus
 * derived policy, size and flag values to addAccount in one call. If that returns a negative id,
 * it falls back to the parent's creation and applies sync settings to the id it resolves.
 * createAccountWithSettings also ends with applySettings, and lookup tables turn allowed-domain
 * names into bit flags and timeout sizes into store codes.
 */
package net.quaritor.mobicontrol.email.exchange;

import android.content.Context;
import android.text.TextUtils;

import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.quaritor.mobicontrol.certificate.CertificateDatabase;
import net.quaritor.mobicontrol.certificate.CertificateMetadata;
import net.quaritor.mobicontrol.certificate.CertificateStorage;
import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.email.LgExchangeService;
import net.quaritor.mobicontrol.email.exchange.configuration.AccountHandle;
import net.quaritor.mobicontrol.email.exchange.configuration.ExchangeAccount;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.util.ByteArrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MdmV2ExchangeActiveSyncManager extends BaseExchangeManager {
    /**
     * Of these, only POLICY_6 is used here, as the policy when the sync period is 0.
     */
    public static final int POLICY_6 = 6;
    public static final int POLICY_5 = 5;
    public static final int POLICY_4 = 4;
    public static final int POLICY_3 = 3;
    public static final int POLICY_2 = 2;
    public static final int POLICY_1 = 1;
    public static final int SIZE_512 = 512;
    public static final int SIZE_1024 = 1024;
    private static final Map<String, Integer> ACCOUNT_FLAGS_BY_NAME;
    /**
     * Maps a timeout size to the code addAccount expects: 4096, 5120 and 7168 all map to 4, and -1
     * maps to 9; toSizeCode passes unmapped values through.
     */
    private static final Map<Integer, Integer> SIZE_LIMIT_CODES;

    static {
        ACCOUNT_FLAGS_BY_NAME = new HashMap<String, Integer>();
        ACCOUNT_FLAGS_BY_NAME.put("", 0x40);
        ACCOUNT_FLAGS_BY_NAME.put("", 0x20);
        ACCOUNT_FLAGS_BY_NAME.put("", 0x10);
        ACCOUNT_FLAGS_BY_NAME.put("", 0x8);
        ACCOUNT_FLAGS_BY_NAME.put("", 0x4);
        ACCOUNT_FLAGS_BY_NAME.put("", 0x2);
        ACCOUNT_FLAGS_BY_NAME.put("", 0x1);

        SIZE_LIMIT_CODES = new HashMap<Integer, Integer>();
        SIZE_LIMIT_CODES.put(0, 0);
        SIZE_LIMIT_CODES.put(512, 1);
        SIZE_LIMIT_CODES.put(1024, 2);
        SIZE_LIMIT_CODES.put(1024 * 2, 3);
        SIZE_LIMIT_CODES.put(1024 * 4, 4);
        SIZE_LIMIT_CODES.put(1024 * 5, 4);
        SIZE_LIMIT_CODES.put(1024 * 7, 4);
        SIZE_LIMIT_CODES.put(10240, 5);
        SIZE_LIMIT_CODES.put(10240 * 2, 6);
        SIZE_LIMIT_CODES.put(10240 * 5, 7);
        SIZE_LIMIT_CODES.put(102400, 8);
        SIZE_LIMIT_CODES.put(-1, 9);
    }

    private final LgExchangeService accountStore;
    private final CertificateDatabase certStore;
    private final CertificateStorage certHelper;
    private final ExchangeAccountRegistry registry;

    @Inject
    public MdmV2ExchangeActiveSyncManager(@NotNull final LgExchangeService accountStore,
                                          @NotNull final CertificateDatabase certStore,
                                          @NotNull final CertificateStorage certHelper,
                                          @NotNull final ExchangeAccountRegistry registry,
                                          @NotNull final Context context,
                                          @NotNull final Logger logger) {
        super(accountStore, context, logger);
        this.accountStore = accountStore;
        this.certStore = certStore;
        this.certHelper = certHelper;
        this.registry = registry;
    }

    @Override
    public String getDeviceAccountId() throws ExchangeException {
        // The device id is requested for the empty container.
        return accountStore.getDeviceId(Container.empty());
    }


    /**
     * Creates the account through the MDM v2 API and falls back to the base mechanism when that fails.
     */
    @Override
    protected String createAccount(ExchangeAccount account) throws ExchangeException {
        // A sync period of 0 is replaced by POLICY_6; any other value, negatives included, is
        // passed as the policy.
        int policy = (account.getSyncPeriod() == 0) ? POLICY_6 : account.getSyncPeriod();
        int size = scale(account.getSyncDays(), 60);
        String version = orDefault(account.getClientCertAlias(), "12.0");
        boolean hasEwsUrl = account.isSyncTasks() || account.isSyncNotes();
        boolean hasTasks = account.isSyncNotes();
        // Same SSL switch that applySettings uses for peak: with SSL the sync days value is used,
        // without it the sync maximum.
        int maxAttachmentSize = account.isUseSsl() ? account.getSyncDays() : account.getSyncMaximum();
        byte[] certBytes = getCertificateBytes(account);
        String password = getCertificatePassword(account);

        // The check only fails when a signature alias is set. A missing certificate yields an
        // empty byte array and a null password, so it trips at least one of the three conditions;
        // without an alias, creation goes on with whatever was found.
        boolean certificateRequired = (certBytes == null || certBytes.length == 0 || password == null) && !TextUtils.isEmpty(account.getSignature());

        // This throws before credentials are looked up or addAccount is called, so nothing is
        // created on the device.
        if (certificateRequired) {
            getLogger().errorFormat("[MdmV2ExchangeActiveSyncManager][doCreateAccount] Certificate is required but not present on a device");
            throw new ExchangeException(getContext().getString(StringResourceIds.error_no_certificate_eas));
        }

        final UserCredentials authenticatedUser = registry.getCredentialsProvider().lookup(account.getServerPath(),
                account.getLoginName(), getLogger());

        long newAccountId = accountStore.addAccount(account.getCertificateSource(),
                account.getPassword(), authenticatedUser.getUsername(), authenticatedUser.getDomain(),
                account.getUserDomain(), policy, size, account.isAllowCalendar(),
                account.getEwsUrl(), version, account.getSignatureText(), account.isSyncContacts(),
                account.isSyncCalendar(), account.getServerUrl(), hasEwsUrl, hasTasks,
                account.isAllowAttachments(), account.getUsername(), account.getProxyHost(), account.getStartMinutes(),
                account.getEndMinutes(), buildFlags(account.getAllowedDomains()), maxAttachmentSize,
                account.isEncrypted() ? 1 : 0, 0, toSizeCode(account),
                account.getFlags(), true, 1, account.isAcceptCertificates() ? 1 : 0,
                certBytes, password);

        String applicationStatus;
        // A non-negative id counts as success, and the change is broadcast before the result
        // status is computed.
        if (newAccountId >= 0) {
            accountStore.notifyAccountsChanged(account.getCertificateSource());
            getLogger().debugFormat("[MdmV2ExchangeActiveSyncManager][doCreateAccount] - EAS account change broadcast with id=%s", newAccountId);
            applicationStatus = getResultStatus(account);
        } else {
            getLogger().debug("[MdmV2ExchangeActiveSyncManager][doCreateAccount] - Failed to create EAS MDMv2.1 account, falling back");
            applicationStatus = super.createAccount(account);
            // Null or DEFERRED_CREATION means no account exists yet, so no id is resolved and no
            // settings are applied.
            if (applicationStatus != null && !"DEFERRED_CREATION".equals(applicationStatus)) {
                long id = getAccountId(AccountHandle.of(applicationStatus, account.getCertificateSource()));
                applySettings(account, id);
            }
        }
        return applicationStatus;
    }

    private static int toSizeCode(ExchangeAccount account) {
        // Example: timeout 20480 gives 6 and 512 gives 1, while 3000 is not a key and is passed on
        // as 3000.
        return SIZE_LIMIT_CODES.containsKey(account.getTimeout()) ? SIZE_LIMIT_CODES.get(account.getTimeout()) : account.getTimeout();
    }

    @Nullable
    private String getCertificatePassword(ExchangeAccount account) {
        String certificatePassword;
        // findCertificate runs separately here and in getCertificateBytes, so the certificate
        // store is searched twice per creation.
        final CertificateMetadata certificateMeta = findCertificate(account);
        if (certificateMeta != null) {
            getLogger().debug("[MdmV2ExchangeActiveSyncManager][getCertificatePassword] Found certificate");
            certificatePassword = certHelper.getType(certificateMeta);
        } else {
            getLogger().warning("[MdmV2ExchangeActiveSyncManager][getCertificatePassword] Cannot find certificate metadata");
            certificatePassword = null;
        }
        return certificatePassword;
    }

    private byte[] getCertificateBytes(ExchangeAccount account) {
        byte[] certificate;
        final CertificateMetadata certificateMeta = findCertificate(account);
        if (certificateMeta != null) {
            getLogger().debug("[MdmV2ExchangeActiveSyncManager][getCertificate] Found certificate");
            certificate = certHelper.getData(certificateMeta);
        } else {
            getLogger().warning("[MdmV2ExchangeActiveSyncManager][getCertificate] Cannot find certificate metadata");
            // An empty array, not null, is what createAccount sees when no certificate metadata
            // exists.
            certificate = ByteArrays.newEmptyArray();
        }
        return certificate;
    }

    @Nullable
    private CertificateMetadata findCertificate(ExchangeAccount account) {
        final String alias = account.getSignature();
        final String certHash = account.getCertificate();
        // No lookup is made unless the alias is non-empty and the hash is non-null.
        return TextUtils.isEmpty(alias) || certHash == null ? null : certStore.findCertificate(alias, certHash);
    }

    @Override
    protected long createAccountWithSettings(ExchangeAccount account, long schedulingPolicyId) throws ExchangeException {
        long accountId = super.createAccountWithSettings(account, schedulingPolicyId);
        // Settings are applied only after the parent has created the account, using the id it
        // returned.
        applySettings(account, accountId);
        return accountId;
    }

    private void applySettings(ExchangeAccount account, long accountId) throws ExchangeException {
        int peak;
        int offPeak;
        // With SSL both peak and off-peak take the sync days value; otherwise they take the sync
        // minimum and maximum.
        if (account.isUseSsl()) {
            peak = account.getSyncDays();
            offPeak = account.getSyncDays();
        } else {
            peak = account.getSyncMinimum();
            offPeak = account.getSyncMaximum();
        }
        accountStore.setSyncSchedules(account.getCertificateSource(), peak, offPeak,
                account.isEncrypted() ? 1 : 0, accountId);
        accountStore.setSyncPeakTimings(account.getCertificateSource(), buildFlags(account.getAllowedDomains()),
                account.getStartMinutes(), account.getEndMinutes(), accountId);
        // All three store calls target the same accountId and certificate source; only the first
        // data-sync flag comes from the account, and the other three are always true.
        accountStore.setDataSyncs(account.getCertificateSource(), account.isAcceptCertificates(), true, true, true, accountId);
    }

    private static int buildFlags(Set<String> allowedDomains) {
        int flags = 0;
        // Names missing from the table add 0, so an empty or unmatched set gives flags of 0.
        for (String domain : allowedDomains) {
            flags |= ACCOUNT_FLAGS_BY_NAME.containsKey(domain) ? ACCOUNT_FLAGS_BY_NAME.get(domain) : 0;
        }
        return flags;
    }

}
