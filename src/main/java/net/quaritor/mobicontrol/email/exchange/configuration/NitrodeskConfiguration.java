/*
 * Reads one account per container from the EAS section, using its own key names rather than the
 * base reader. loadNitrodeskAccount requires index -1 and fills a NitrodeskAccount from those
 * keys. It then calls loadAccountDetails with the EAS name to get the server address and the
 * settings hash. readAll keys each container's account by that hash, and wipe clears both the EAS
 * and PROTOCOL_ID sections.
 */
package net.quaritor.mobicontrol.email.exchange.configuration;

import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;

import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.container.PolicyManager;
import net.quaritor.mobicontrol.email.EmailEntry;
import net.quaritor.mobicontrol.email.common.EmailAccountType;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Preconditions2;

import org.jetbrains.annotations.NotNull;

public class NitrodeskConfiguration extends BaseExchangeConfiguration {

    /**
     * Section name for the keys below, and the protocolId that is passed to loadAccountDetails.
     */
    public static final String PROTOCOL_NAME = "EAS";

    // Keys for Nitrodesk EAS value settings
    public static final SettingsKey NITRODESK_DOMAIN = SettingsKey.forNameAndKey(PROTOCOL_NAME, "Domain");
    public static final SettingsKey NITRODESK_SERVER = SettingsKey.forNameAndKey(PROTOCOL_NAME, "Server");
    public static final SettingsKey NITRODESK_USER = SettingsKey.forNameAndKey(PROTOCOL_NAME, "User");
    public static final SettingsKey NITRODESK_EMAIL = SettingsKey.forNameAndKey(PROTOCOL_NAME, "Email");
    public static final SettingsKey NITRODESK_DISPLAY_NAME = SettingsKey.forNameAndKey(PROTOCOL_NAME, "DisplayName");
    public static final SettingsKey NITRODESK_EMAIL_AGE_FILTER = SettingsKey.forNameAndKey(PROTOCOL_NAME, "EmailAgeFilter");
    public static final SettingsKey NITRODESK_PASSWD = SettingsKey.forNameAndKey(PROTOCOL_NAME, "Passwd");
    public static final SettingsKey NITRODESK_CALENDAR_AGE_FILTER = SettingsKey.forNameAndKey(PROTOCOL_NAME, "CalendarAgeFilter");
    public static final SettingsKey NITRODESK_BODY_TRUNCATION = SettingsKey.forNameAndKey(PROTOCOL_NAME, "BodyTruncation");
    public static final SettingsKey NITRODESK_HTML_TRUNCATION = SettingsKey.forNameAndKey(PROTOCOL_NAME, "HTMLTruncation");
    public static final SettingsKey NITRODESK_MAIL_FILE_ATTACHMENTS = SettingsKey.forNameAndKey(PROTOCOL_NAME, "MailFileAttachments");
    public static final SettingsKey NITRODESK_LICENSE_KEY = SettingsKey.forNameAndKey(PROTOCOL_NAME, "LicenseKey");
    public static final SettingsKey NITRODESK_SET_SUPPRESSIONS = SettingsKey.forNameAndKey(PROTOCOL_NAME, "SetSuppressions");
    public static final SettingsKey NITRODESK_SYNC_WHEN_ROAMING = SettingsKey.forNameAndKey(PROTOCOL_NAME, "SyncWhenRoaming");

    private final PolicyManager accountProvider;

    /**
     * Replaces the base reader entirely, so every caller of loadAccount, saveAccount included,
     * arrives here and must pass index -1.
     */
    @Override
    public BaseExchangeAccount loadAccount(Container container, int index) {
        return loadNitrodeskAccount(container, index);
    }

    @Inject
    public NitrodeskConfiguration(@NotNull PolicyManager policyManager, @NotNull SettingsStorage settingsStorage) {
        super(settingsStorage);
        this.accountProvider = policyManager;
    }

    @NotNull
    public NitrodeskAccount loadNitrodeskAccount(@NotNull Container container, final int index) {
        // Accounts here are stored without an index, one per container.
        Preconditions2.checkArgument(index == -1, "Should be index == StorageKey.NO_INDEX");
        final NitrodeskAccount account = (NitrodeskAccount) createAccount();
        // Only this key comes from the PROTOCOL_ID set; the rest are read from EAS keys in the
        // same container section.
        account.setEmailAddress(getString(ACCOUNT_ID, container, index));
        account.setUserDomain(getString(NITRODESK_DOMAIN, container, index));
        account.setServerUrl(getString(NITRODESK_SERVER, container, index));
        account.setServerPath(getString(NITRODESK_USER, container, index));
        account.setUsername(getString(NITRODESK_PASSWD, container, index));
        account.setLoginName(getString(NITRODESK_EMAIL, container, index));
        account.setPassword(getString(NITRODESK_DISPLAY_NAME, container, index));
        account.setSyncPeriod(getInt(NITRODESK_EMAIL_AGE_FILTER, container, index));
        account.setFlags(getInt(NITRODESK_CALENDAR_AGE_FILTER, container, index));
        account.setTimeout(getInt(NITRODESK_BODY_TRUNCATION, container, index));
        account.setTimeoutSeconds(getInt(NITRODESK_HTML_TRUNCATION, container, index));
        account.setSyncInterval(getInt(NITRODESK_MAIL_FILE_ATTACHMENTS, container, index));
        account.setHostName(getString(NITRODESK_LICENSE_KEY, container, index));
        account.setSslCertificate(getString(NITRODESK_SET_SUPPRESSIONS, container, index));
        account.setEncrypted(getBoolean(NITRODESK_SYNC_WHEN_ROAMING, container, index));

        // With index -1, getIndexedSettings hashes every key in the EAS section. The server
        // address is read from an EAS key named by the email address set above.
        loadAccountDetails(PROTOCOL_NAME, container, index, account);
        return account;
    }

    /**
     * Sets the type here because this reader, unlike the base loadAccount, never reads
     * ACCOUNT_TYPE.
     */
    @Override
    protected BaseExchangeAccount createAccount() {
        NitrodeskAccount anAccount = new NitrodeskAccount();
        anAccount.setType(EmailAccountType.NITRODESK);
        return anAccount;
    }


    /**
     * Produces one entry per container, keyed by getDomain, which holds the section hash. Entries
     * with equal hashes replace each other, with the later container winning.
     */
    @Override
    public Map<String, EmailEntry> readAll() {
        Map<String, EmailEntry> result = new HashMap<>();
        for (Container container : accountProvider.getContainers()) {
            NitrodeskAccount nacct = loadNitrodeskAccount(container, -1);
            result.put(nacct.getDomain(), nacct);
        }
        return result;
    }

    /**
     * Clears both sections this class reads: EAS for its own keys and PROTOCOL_ID for ACCOUNT_ID.
     */
    @Override
    public void wipe() {
        clearSettings(PROTOCOL_NAME, PROTOCOL_ID);
    }

}
