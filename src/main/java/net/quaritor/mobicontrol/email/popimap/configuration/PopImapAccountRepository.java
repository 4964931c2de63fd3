/*
 * Reads POP/IMAP account settings from settings storage. Every value lives under the EmailConfig
 * section, narrowed per container and, for account fields, per account index. readAll asks the
 * PolicyManager for containers, reads each container's account count, and calls loadAccount for
 * indices 0 up to count−1, collecting the results in a map keyed by upper-cased account id. The
 * getString, getInt and getBoolean helpers turn missing values into "", 0 or false.
 * hasCacAuthAccount searches the result of a fresh readAll, and wipe removes the EmailConfig
 * section from storage.
 */
package net.quaritor.mobicontrol.email.popimap.configuration;

import com.google.common.collect.Iterables;
import com.google.common.base.Predicate;
import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;

import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.container.PolicyManager;
import net.quaritor.mobicontrol.email.EmailEntry;
import net.quaritor.mobicontrol.email.EmailReader;
import net.quaritor.mobicontrol.email.common.EmailAccountType;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsKey;

import org.jetbrains.annotations.NotNull;

import javax.annotation.Nullable;

public class PopImapAccountRepository implements EmailReader {

    /** SettingStorage section name */
    private static final String EMAIL_CONFIG_SECTION = "EmailConfig";

    // global configuration params

    /** Number of stored email accounts key */
    static final SettingsKey accountCountKey = SettingsKey.forNameAndKey(EMAIL_CONFIG_SECTION, "accountCount");

    // per account configuration params

    /** Account id key */
    static final SettingsKey idKey = SettingsKey.forNameAndKey(EMAIL_CONFIG_SECTION, "id");

    /** Account type key */
    static final SettingsKey typeKey = SettingsKey.forNameAndKey(EMAIL_CONFIG_SECTION, "type");

    /** Sync interval key */
    static final SettingsKey syncIntervalKey = SettingsKey.forNameAndKey(EMAIL_CONFIG_SECTION, "syncInterval");

    /** Email notification key */
    static final SettingsKey emailNotificationKey = SettingsKey.forNameAndKey(EMAIL_CONFIG_SECTION, "emailNotification");

    /** Signature key */
    static final SettingsKey signatureKey = SettingsKey.forNameAndKey(EMAIL_CONFIG_SECTION, "signature");

    /** isDefault parameter key */
    static final SettingsKey isDefaultKey = SettingsKey.forNameAndKey(EMAIL_CONFIG_SECTION, "isDefault");

    /** Email address key */
    static final SettingsKey addressKey = SettingsKey.forNameAndKey(EMAIL_CONFIG_SECTION, "address");

    /** Incoming configuration parameters */

    /** inAuthType parameter key */
    static final SettingsKey inAuthTypeKey = SettingsKey.forNameAndKey(EMAIL_CONFIG_SECTION, "inAuthType");

    /** inAcceptAllCert parameter key */
    static final SettingsKey inAcceptAllCertKey = SettingsKey.forNameAndKey(EMAIL_CONFIG_SECTION, "inAcceptAllCert");

    /** inHost parameter key */
    static final SettingsKey inHostKey = SettingsKey.forNameAndKey(EMAIL_CONFIG_SECTION, "inHost");

    /** inPort parameter key */
    static final SettingsKey inPortKey = SettingsKey.forNameAndKey(EMAIL_CONFIG_SECTION, "inPort");

    /** inUser parameter key */
    static final SettingsKey inUserKey = SettingsKey.forNameAndKey(EMAIL_CONFIG_SECTION, "inUser");

    /** inPassword parameter key */
    static final SettingsKey inPasswordKey = SettingsKey.forNameAndKey(EMAIL_CONFIG_SECTION, "inPassword");

    /** inUseSSL parameter key */
    static final SettingsKey inUseSslKey = SettingsKey.forNameAndKey(EMAIL_CONFIG_SECTION, "inUseSSL");

    /** inPrefix parameter key */
    static final SettingsKey inPrefixKey = SettingsKey.forNameAndKey(EMAIL_CONFIG_SECTION, "inPrefix");

    /** Outgoing configuration parameters */

    /** outAuthType parameter key */
    static final SettingsKey outAuthTypeKey = SettingsKey.forNameAndKey(EMAIL_CONFIG_SECTION, "outAuthType");

    /** outAcceptAllCert parameter key */
    static final SettingsKey outAcceptAllCertKey = SettingsKey.forNameAndKey(EMAIL_CONFIG_SECTION, "outAcceptAllCert");

    /** outHost parameter key */
    static final SettingsKey outHostKey = SettingsKey.forNameAndKey(EMAIL_CONFIG_SECTION, "outHost");

    /** outPort parameter key */
    static final SettingsKey outPortKey = SettingsKey.forNameAndKey(EMAIL_CONFIG_SECTION, "outPort");

    /** outUser parameter key */
    static final SettingsKey outUserKey = SettingsKey.forNameAndKey(EMAIL_CONFIG_SECTION, "outUser");

    /** outPassword parameter key */
    static final SettingsKey outPasswordKey = SettingsKey.forNameAndKey(EMAIL_CONFIG_SECTION, "outPassword");

    /** outUseSSL parameter key */
    static final SettingsKey outUseSslKey = SettingsKey.forNameAndKey(EMAIL_CONFIG_SECTION, "outUseSSL");

    /** outPrefix parameter key */
    static final SettingsKey outPrefixKey = SettingsKey.forNameAndKey(EMAIL_CONFIG_SECTION, "outPrefix");

    /**
     * A per-account key like those above; loadAccount reads it at each account index.
     */
    static final SettingsKey allowForwardingKey = SettingsKey.forNameAndKey(EMAIL_CONFIG_SECTION, "allowForwarding");

    static final SettingsKey containerIdKey = SettingsKey.forNameAndKey(EMAIL_CONFIG_SECTION, "containerId");

    static final SettingsKey cacAuthKey = SettingsKey.forNameAndKey(EMAIL_CONFIG_SECTION, "CacAuth");

    private final SettingsStorage settingsStorage;
    /**
     * In this class it serves only to enumerate containers in readAll.
     */
    private final PolicyManager containerRepository;

    @Inject
    public PopImapAccountRepository(@NotNull final PolicyManager containerRepository,
                                    @NotNull final SettingsStorage settingsStorage) {
        this.settingsStorage = settingsStorage;
        this.containerRepository = containerRepository;
    }

    //////////////////////////////////////////////
    // EmailReader implementation

    @Override
    public Map<String, EmailEntry> readAll() {
        // In this HashMap, if two accounts in the same or different containers have ids that match
        // ignoring case, the one loaded later replaces the earlier one.
        final Map<String, EmailEntry> accounts = new HashMap<>();
        for (Container container : containerRepository.getContainers()) {
            // getAccountCount runs again on every evaluation of the loop test, so storage is
            // queried count+1 times per container. For a count of 2, indices 0 and 1 are loaded
            // and the third test ends the loop. A missing count gives 0, and that container
            // contributes nothing.
            for(int i = 0; i < getAccountCount(container.getContainerId()); i++ ) {
                final EmailEntry emailAccount = loadAccount(container.getContainerId(), i);
                // loadAccount always builds a PopImapAccount, so this cast holds. A missing id
                // reads as "", and that becomes the map key.
                accounts.put(((PopImapAccount) emailAccount).getId().toUpperCase(), emailAccount);
            }
        }
        return accounts;
    }

    @Override
    public void wipe() {
        // Removes the EmailConfig section in a single storage call rather than account by account.
        settingsStorage.removeSection(EMAIL_CONFIG_SECTION);
    }


    /** Load account settings from a storage */
    public EmailEntry loadAccount(final String containerId, final int index) {
        // Each field is read on its own and falls back to a default when absent. Nothing here
        // checks index against getAccountCount, so an index with nothing stored yields an account
        // full of "", 0 and false rather than an error.
        final PopImapAccount settings = new PopImapAccount();

        settings.setId(getString(idKey, containerId, index));
        // A missing type is passed to EmailAccountType.fromString as "". What that gives depends on
        // fromString.
        settings.setType(EmailAccountType.fromString(getString(typeKey, containerId, index)));
        settings.setSyncInterval(getInt(syncIntervalKey, containerId, index));
        settings.setEmailNotification(getInt(emailNotificationKey, containerId, index));
        settings.setSignature(getString(signatureKey, containerId, index));
        settings.setDefaultFlag(getBoolean(isDefaultKey, containerId, index));
        settings.setAddress(getString(addressKey, containerId, index));

        settings.setInAuthType(getInt(inAuthTypeKey, containerId, index));
        settings.setInAcceptAllCert(getBoolean(inAcceptAllCertKey, containerId, index));
        settings.setInHost(getString(inHostKey, containerId, index));
        settings.setInPort(getInt(inPortKey, containerId, index));
        settings.setInUser(getString(inUserKey, containerId, index));
        settings.setInPassword(getString(inPasswordKey, containerId, index));
        settings.setInUseSsl(getBoolean(inUseSslKey, containerId, index));
        settings.setInPrefix(getString(inPrefixKey, containerId, index));

        settings.setOutAuthType(getInt(outAuthTypeKey, containerId, index));
        settings.setOutAcceptAllCert(getBoolean(outAcceptAllCertKey, containerId, index));
        settings.setOutHost(getString(outHostKey, containerId, index));
        settings.setOutPort(getInt(outPortKey, containerId, index));
        settings.setOutUser(getString(outUserKey, containerId, index));
        settings.setOutPassword(getString(outPasswordKey, containerId, index));
        settings.setOutUseSsl(getBoolean(outUseSslKey, containerId, index));
        settings.setOutPrefix(getString(outPrefixKey, containerId, index));

        settings.setAllowForwarding(getBoolean(allowForwardingKey, containerId, index));

        // Taken from the argument rather than from storage, so the account always records the
        // container it was looked up in.
        settings.setContainerId(containerId);
        settings.setCacAuth(getBoolean(cacAuthKey, containerId, index));
        return settings;
    }

    //////////////////////////////////////////////

    protected int getAccountCount(final String containerId) {
        // The count is narrowed only by container, with no index, because it describes the
        // container's whole account list; when it is absent, or() gives 0.
        return settingsStorage.getValue(accountCountKey.withSection(containerId))
                .getInteger()
                .or(0);
    }

    /**
     * All three helpers narrow the base key first by account index and then by container, and fall
     * back through or() when no value of the wanted kind is present; here the fallback is "".
     */
    private String getString(final SettingsKey key, final String containerId, final int index) {
        return settingsStorage.getValue(key.withIndex(index).withSection(containerId))
                .getString()
                .or("");
    }

    /**
     * The fallback is 0, so an unset port or auth type reads as 0.
     */
    private int getInt(final SettingsKey key, final String containerId, final int index) {
        return settingsStorage.getValue(key.withIndex(index).withSection(containerId))
                .getInteger()
                .or(0);
    }

    /**
     * The fallback is false, so every unset flag, including cacAuth, reads as off.
     */
    private boolean getBoolean(final SettingsKey key, final String containerId, final int index) {
        return settingsStorage.getValue(key.withIndex(index).withSection(containerId))
                .getBoolean()
                .or(false);
    }

    /**
     * Reloads every account from storage on each call, with no caching. It returns true for the
     * first account whose address equals the argument exactly, with case-sensitive String.equals,
     * and whose cacAuth flag is set. Iterables.any stops at that first match, and an empty store
     * gives false.
     */
    public boolean hasCacAuthAccount(final String address) {
        return Iterables.any(readAll().values(), new Predicate<EmailEntry>() {

            @Override
            public boolean apply(@Nullable final EmailEntry input) {
                // A null entry counts as no match and is skipped.
                if (input != null) {
                    final PopImapAccount account = (PopImapAccount) input;
                    if (account.getAddress().equals(address) && account.isCacAuth()) {
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
