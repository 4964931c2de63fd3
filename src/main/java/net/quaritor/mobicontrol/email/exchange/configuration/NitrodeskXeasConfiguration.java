/*
 * Reads accounts stored with the PROTOCOL_ID keys into NitrodeskAccount objects. The base
 * loadAccount fills the indexed fields, including the stored type. loadNitrodeskXeasAccount then
 * overwrites six size, license and feature fields from this class's keys. readAll keeps only
 * entries whose stored type is NITRODESK, and findNitrodeskAccountIndex with getDefaultAccount
 * locates the first such account in the default container.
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

import org.jetbrains.annotations.NotNull;

public class NitrodeskXeasConfiguration extends BaseExchangeConfiguration {
    /**
     * Has the same name and key as the base CALENDAR_SYNC_PERIOD, as the next key does with
     * EMAIL_SIZE, so flags and timeout are re-set to the values the base load already read.
     */
    public static final SettingsKey NITRODESK_CALENDAR_SYNC_PERIOD = SettingsKey.forNameAndKey(PROTOCOL_ID, "calendarSyncPeriod");
    public static final SettingsKey NITRODESK_EMAIL_SIZE = SettingsKey.forNameAndKey(PROTOCOL_ID, "emailSize");

    public static final SettingsKey NITRODESK_EMAIL_HTML_SIZE = SettingsKey.forNameAndKey(PROTOCOL_ID, "emailHtmlSize");
    public static final SettingsKey NITRODESK_FILE_ATTACHMENT_SIZE = SettingsKey.forNameAndKey(PROTOCOL_ID, "fileAttachmentSize");

    public static final SettingsKey NITRODESK_LICENSE_KEY_SETTING = SettingsKey.forNameAndKey(PROTOCOL_ID, "licenseKey");
    public static final SettingsKey NITRODESK_SUPPRESS_FEATURE = SettingsKey.forNameAndKey(PROTOCOL_ID, "suppressFeature");

    /**
     * Uses a separate key name from the base ACCOUNT_COUNT and is read with no container section
     * or index.
     */
    private static final SettingsKey NITRODESK_ACCOUNT_COUNT = SettingsKey.forNameAndKey(PROTOCOL_ID, "AccountCount");

    private final PolicyManager accountProvider;
    /**
     * The same storage object passed to the base class, kept here because the base field is
     * private.
     */
    private final SettingsStorage settingsStore2;

    /**
     * saveAccount and the other base callers reach this class's reader through this override.
     */
    @Override
    public BaseExchangeAccount loadAccount(Container container, int index) {
        return loadNitrodeskXeasAccount(container, index);
    }

    @Inject
    public NitrodeskXeasConfiguration(@NotNull PolicyManager policyManager, @NotNull SettingsStorage settingsStorage) {
        super(settingsStorage);
        this.accountProvider = policyManager;
        this.settingsStore2 = settingsStorage;
    }

    @NotNull
    public NitrodeskAccount loadNitrodeskXeasAccount(@NotNull Container container, final int index) {
        // createAccount here sets no type, so the type comes from the ACCOUNT_TYPE value read by
        // the base reader.
        final NitrodeskAccount account = (NitrodeskAccount) super.loadAccount(container, index);
        account.setFlags(getInt(NITRODESK_CALENDAR_SYNC_PERIOD, container, index));
        account.setTimeout(getInt(NITRODESK_EMAIL_SIZE, container, index));
        account.setTimeoutSeconds(getInt(NITRODESK_EMAIL_HTML_SIZE, container, index));
        account.setSyncInterval(getInt(NITRODESK_FILE_ATTACHMENT_SIZE, container, index));
        account.setHostName(getString(NITRODESK_LICENSE_KEY_SETTING, container, index));
        account.setSslCertificate(getString(NITRODESK_SUPPRESS_FEATURE, container, index));
        return account;
    }

    @Override
    protected BaseExchangeAccount createAccount() {
        return new NitrodeskAccount();
    }

    @Override
    public Map<String, EmailEntry> readAll() {
        Map<String, EmailEntry> result = new HashMap<String, EmailEntry>();

        for (Container container : accountProvider.getContainers()) {

            for (int i = 0, numberOfAccounts = getAccountCount(container); i < numberOfAccounts; i++) {

                final EmailEntry entry = loadNitrodeskXeasAccount(container, i);
                // Filters on the type read from storage and skips other types. Addresses are
                // upper-cased as keys, so a later duplicate replaces an earlier one.
                if (entry.getType() == EmailAccountType.NITRODESK) {
                    final String address = ((BaseExchangeAccount) entry).getEmailAddress().toUpperCase();
                    result.put(address, entry);
                }
            }
        }
        return result;
    }

    /**
     * Scans the default container's indexes from 0 and returns the first whose stored type equals
     * NITRODESK's intern code. It returns -1 when none match or no count is stored.
     */
    public int findNitrodeskAccountIndex() {
        int indexResult = -1;
        final int numberOfAccounts = settingsStore2.getValue(NITRODESK_ACCOUNT_COUNT).getInteger().or(0);

        for (int counter = 0; counter < numberOfAccounts; ++counter) {
            final String accountType = getString(ACCOUNT_TYPE, Container.empty(), counter);
            if (EmailAccountType.NITRODESK.getInternCode().equals(accountType)) {
                indexResult = counter;
                break;
            }
        }
        return indexResult;
    }

    public NitrodeskAccount getDefaultAccount() {
        // The base reader does not reject a -1 result; it reads the un-indexed keys instead.
        final int index = findNitrodeskAccountIndex();
        return loadNitrodeskXeasAccount(Container.empty(), index);
    }

    /**
     * Clears only PROTOCOL_ID, whereas NitrodeskConfiguration also clears EAS.
     */
    @Override
    public void wipe() {
        clearSettings(PROTOCOL_ID);
    }
}
