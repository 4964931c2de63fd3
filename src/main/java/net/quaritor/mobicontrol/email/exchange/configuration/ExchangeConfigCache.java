/*
 * Reads accounts of the Exchange type for every container the PolicyManager lists. Each account
 * goes through the base loadAccount, which creates an ExchangeAccount via createAccount.
 * loadXeasAccount then adds the keys declared here from the same section, container and index.
 * readAll collects the results by upper-cased email address, and wipe drops the PROTOCOL_ID
 * section.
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

public class ExchangeConfigCache extends BaseExchangeConfiguration {
    /**
     * These keys share the PROTOCOL_ID name with the base keys, so they are read with the same
     * container sections and indexes.
     */
    static final SettingsKey ACCEPT_ALL_CERTIFICATES = SettingsKey.forNameAndKey(PROTOCOL_ID, "acceptAllCertificates");
    static final SettingsKey IS_DEFAULT = SettingsKey.forNameAndKey(PROTOCOL_ID, "isDefault");
    static final SettingsKey USE_SSL = SettingsKey.forNameAndKey(PROTOCOL_ID, "useSSL");
    static final SettingsKey USE_TLS = SettingsKey.forNameAndKey(PROTOCOL_ID, "useTLS");
    static final SettingsKey VIBRATE_ALWAYS = SettingsKey.forNameAndKey(PROTOCOL_ID, "vibrateAlways");
    static final SettingsKey VIBRATE_WHEN_SILENT = SettingsKey.forNameAndKey(PROTOCOL_ID, "vibrateWhenSilent");
    static final SettingsKey SYNC_INTERVAL = SettingsKey.forNameAndKey(PROTOCOL_ID, "syncInterval");
    static final SettingsKey PROTOCOL_VERSION = SettingsKey.forNameAndKey(PROTOCOL_ID, "protocolVersion");
    static final SettingsKey SENDER_NAME = SettingsKey.forNameAndKey(PROTOCOL_ID, "senderName");
    static final SettingsKey SERVER_PATH_PREFIX = SettingsKey.forNameAndKey(PROTOCOL_ID, "serverPathPrefix");
    static final SettingsKey SIGNATURE = SettingsKey.forNameAndKey(PROTOCOL_ID, "signature");
    /**
     * Has the same name and key as the base PASSWORD, so setUsername below stores the same value
     * the base load already placed there.
     */
    static final SettingsKey PASSWORD_KEY = SettingsKey.forNameAndKey(PROTOCOL_ID, "password");

    /**
     * Read with index -1, so one value per container is shared by all of its accounts.
     */
    static final SettingsKey CONTAINER_ID = SettingsKey.forNameAndKey(PROTOCOL_ID, "containerId");

    static final SettingsKey ALLOW_FORWARDING = SettingsKey.forNameAndKey(PROTOCOL_ID, "allowForwarding");

    private final PolicyManager accountProvider;

    /**
     * Routes the base entry point, including the loop in saveAccount, to loadXeasAccount. That
     * method reaches the base reader through super, so the call does not recurse.
     */
    @Override
    public BaseExchangeAccount loadAccount(Container container, int index) {
        return loadXeasAccount(container, index);
    }

    @Inject
    public ExchangeConfigCache(@NotNull PolicyManager policyManager, @NotNull SettingsStorage settingsStorage) {
        super(settingsStorage);
        this.accountProvider = policyManager;
    }

    /**
     * The base loadAccount calls this, which is why the cast in loadXeasAccount holds.
     */
    @Override
    protected BaseExchangeAccount createAccount() {
        return new ExchangeAccount();
    }

    @Override
    public Map<String, EmailEntry> readAll() {
        Map<String, EmailEntry> result = new HashMap<String, EmailEntry>();

        // Indexes run from 0 to getAccountCount minus 1, so no accounts are read for a container
        // whose count is missing.
        for (Container container : accountProvider.getContainers()) {

            for (int i = 0, numberOfAccounts = getAccountCount(container); i < numberOfAccounts; i++) {

                final EmailEntry entry = loadXeasAccount(container, i);
                if (entry.getType() == EmailAccountType.EXCHANGE) {
                    final String address = ((BaseExchangeAccount) entry).getEmailAddress().toUpperCase();
                    result.put(address, entry);
                }
            }
        }
        return result;
    }

    @NotNull
    public ExchangeAccount loadXeasAccount(@NotNull Container container, final int index) {
        // The base fields are filled first; the lines below then add or replace values from this
        // class's keys.
        final ExchangeAccount account = (ExchangeAccount) super.loadAccount(container, index);

        account.setAllowAttachments(getBoolean(ACCEPT_ALL_CERTIFICATES, container, index));
        account.setAllowCalendar(getBoolean(IS_DEFAULT, container, index));
        account.setSyncTasks(getBoolean(USE_SSL, container, index));
        account.setSyncNotes(getBoolean(USE_TLS, container, index));
        account.setSyncContacts(getBoolean(VIBRATE_ALWAYS, container, index));
        account.setSyncCalendar(getBoolean(VIBRATE_WHEN_SILENT, container, index));
        account.setSyncInterval(getInt(SYNC_INTERVAL, container, index));

        account.setClientCertAlias(getString(PROTOCOL_VERSION, container, index));
        account.setEwsUrl(getString(SENDER_NAME, container, index));
        account.setProxyHost(getString(SERVER_PATH_PREFIX, container, index));
        account.setSignatureText(getString(SIGNATURE, container, index));
        account.setUsername(getString(PASSWORD_KEY, container, index));

        account.setCertificateName(getString(CONTAINER_ID, container, -1));
        account.setMailSyncEnabled(getBoolean(ALLOW_FORWARDING, container, index));
        return account;
    }

    /**
     * Clears only the PROTOCOL_ID section; the EAS section is left untouched.
     */
    @Override
    public void wipe() {
        clearSettings(BaseExchangeConfiguration.PROTOCOL_ID);
    }
}
