/*
 * Reconciles the Exchange accounts on the device against a map of policy entries keyed by id,
 * using a store of id mappings. apply calls the onNoSettings hook when the map is empty and
 * otherwise asks the coordinator to drop stale pending actions. It then loads the stored mappings,
 * hands each entry to the subclass's applyAccount, and finally deletes every stored account whose
 * id was not in the map. wipe deletes all stored accounts of this type and then removes each given
 * entry, while rollback hands each entry to the reconcile hook. Subclasses supply the per-account
 * steps, the notifications and the account type used to query the store.
 */
package net.quaritor.mobicontrol.email.exchange.processor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import net.quaritor.mobicontrol.email.EmailEntry;
import net.quaritor.mobicontrol.email.EmailProcessor;
import net.quaritor.mobicontrol.email.common.EmailAccountIdMapping;
import net.quaritor.mobicontrol.email.common.EmailAccountIdMappingDao;
import net.quaritor.mobicontrol.email.common.EmailAccountType;
import net.quaritor.mobicontrol.email.exchange.ExchangeConfigHelper;
import net.quaritor.mobicontrol.email.exchange.ExchangeException;
import net.quaritor.mobicontrol.email.exchange.configuration.AccountHandle;
import net.quaritor.mobicontrol.email.exchange.configuration.BaseExchangeAccount;
import net.quaritor.mobicontrol.email.exchange.configuration.ExchangeAccount;
import net.quaritor.mobicontrol.email.pendingaction.AccountType;
import net.quaritor.mobicontrol.email.pendingaction.PendingActionCoordinator;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.processing.PolicyException;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractExchangeProcessor implements EmailProcessor {

    protected static final Pattern SERVER_NAME_PATTERN = Pattern.compile("([\\w\\-\\.]+\\.[\\w]{2,})|(([\\d]{1,3}\\.){3}[\\d]{1,3})");

    private final ExchangeConfigHelper exchangeManager;
    private final Logger logger;
    private final EmailAccountIdMappingDao accountRepository;
    private final PendingActionCoordinator settingsManager;

    public AbstractExchangeProcessor(
            @NotNull final ExchangeConfigHelper exchangeManager,
            @NotNull final EmailAccountIdMappingDao accountRepository,
            @NotNull final PendingActionCoordinator settingsManager,
            @NotNull final Logger logger) {

        this.exchangeManager = exchangeManager;
        this.logger = logger;
        this.accountRepository = accountRepository;
        this.settingsManager = settingsManager;
    }

    /**
     * Matcher.matches requires the whole string to fit the pattern, not just part of it, and a
     * null account throws instead of returning false.
     */
    protected boolean matches(final String account, final Pattern pattern) {
        return pattern.matcher(account).matches();
    }


    /**
     * Casts every value to BaseExchangeAccount, so a map holding any other EmailEntry type fails
     * with ClassCastException; apply uses the result only to test whether it is empty.
     */
    private List<BaseExchangeAccount> toExchangeAccounts(final Map<String, EmailEntry> entries) {
        final List<BaseExchangeAccount> accountSettings = new ArrayList<>();

        for (EmailEntry entry : entries.values()) {
            accountSettings.add((BaseExchangeAccount) entry);
        }
        return accountSettings;
    }

    @Override
    public void apply(final Map<String, EmailEntry> entries) throws PolicyException {
        logger.debugFormat("[%s][apply] started", getClass().getSimpleName());

        // An empty policy map goes to the onNoSettings hook; otherwise the entries are passed to
        // the coordinator so it can drop pending Exchange actions that no longer match them.
        if (toExchangeAccounts(entries).isEmpty()) {
            onNoSettings();
        } else {
            settingsManager.removeStaleActions(AccountType.EXCHANGE, entries);
        }
        // The loaded map serves as a to-delete set: each id still present in the policy is taken
        // out in the loop, and whatever remains afterwards belongs to accounts that are no longer
        // in the policy. The returned map must therefore be mutable.
        final Map<String, EmailAccountIdMapping> existingMapping = accountRepository.mapByMobiControlId(getAccountType());
        for (EmailEntry entry : entries.values()) {
            BaseExchangeAccount exchangeAccount = (BaseExchangeAccount) entry;

            logger.debugFormat("[%s][apply] Processing settings: %s (%s)(%s)", getClass().getSimpleName(), exchangeAccount.getDisplayName(), exchangeAccount.getAccountType(), exchangeAccount.getId());
            // Example: stored ids {a, b} with policy entries {b, c} leave {a}, so only account a
            // is removed at the end; c has no mapping yet and is left to applyAccount.
            if (existingMapping.containsKey(exchangeAccount.getId())) {
                existingMapping.remove(exchangeAccount.getId());
            }
            // A PolicyException from applyAccount ends apply here, so the leftover mappings are
            // not removed in that run.
            applyAccount(entry);
        }

        removeAccounts(existingMapping.values());
    }

    @Override
    public void wipe(final Map<String, EmailEntry> entries) throws PolicyException {
        // Deletes the accounts of every stored mapping of this type first, then calls
        // removeAccount on each given entry, which sees the store after the mappings whose
        // deletion succeeded have been dropped.
        removeAccounts(accountRepository.mapByMobiControlId(getAccountType()).values());

        for (EmailEntry accountSetting : entries.values()) {
            removeAccount(accountSetting);
        }
    }

    @Override
    public void rollback(final Map<String, EmailEntry> accountSettings) throws PolicyException {
        for (EmailEntry accountSetting : accountSettings.values()) {
            reconcileAccount(accountSetting);
        }
    }

    /**
     * The pending Exchange action is cleared for every mapping, but the mapping row is deleted
     * only when deleteAccount returns true, so a row whose deletion did not succeed stays for a
     * later apply or wipe.
     */
    private void removeAccounts(final Collection<EmailAccountIdMapping> values) throws PolicyException {
        for (EmailAccountIdMapping emailAccountIdMapping : values) {
            settingsManager.removeAccount(AccountType.EXCHANGE, emailAccountIdMapping.getMobiControlId());
            if (deleteAccount(AccountHandle.of(emailAccountIdMapping.getNativeId(), emailAccountIdMapping.getContainer()), emailAccountIdMapping.getEmailAddress())) {
                accountRepository.delete(emailAccountIdMapping);
            }
        }
    }

    /**
     *  Delete eas account based on native Id Stored
     */
    protected boolean deleteAccount(final AccountHandle accountHandle, final String email) throws PolicyException {
        try {
            logger.debugFormat("Deleting EAS account [%s]", accountHandle);
            // The result of isConfigured is both the returned status and the condition for sending
            // the deletion notice.
            boolean deleteStatus = exchangeManager.isConfigured(accountHandle);
            if (deleteStatus) {
                // The notice carries only the stored email address and the container id, which is
                // null when the handle has no container.
                ExchangeAccount idForLogging = ExchangeAccount.createAccount(email, accountHandle.getContainer() == null ? null : accountHandle.getContainer().getContainerId());
                notifyDeleted(idForLogging);
            }
            logger.debugFormat("[%s][deleteAccountByNativeId] Deletion status: [%s]", getClass().getSimpleName(), deleteStatus);
            return deleteStatus;
        } catch (ExchangeException e) {
            // Every ExchangeException is rethrown as a PolicyException tagged "eas", so callers
            // deal with a single exception type.
            throw new PolicyException("eas", e);
        }
    }



    /**
     * Called by apply when the policy map is empty, before the stored mappings are loaded.
     */
    protected abstract void onNoSettings();

    /**
     * Called once per policy entry by apply; a thrown PolicyException ends apply before stale
     * accounts are removed.
     */
    protected abstract void applyAccount(final EmailEntry accountSettings) throws PolicyException;

    protected abstract void notifyCreated(final ExchangeAccount accountSettings);

    protected abstract void removeAccount(final EmailEntry accountSettings) throws PolicyException;

    protected abstract void notifyUpdated(final ExchangeAccount accountSettings);

    /**
     * Called once per entry by rollback.
     */
    protected abstract void reconcileAccount(final EmailEntry accountSettings) throws PolicyException;

    protected abstract void notifyDeleted(final ExchangeAccount accountSettings);

    /**
     * Selects which stored mappings apply and wipe load from the repository.
     */
    protected abstract EmailAccountType getAccountType();

    /**
     * These accessors let subclasses reach the collaborators, since the fields are private to this
     * class.
     */
    protected PendingActionCoordinator getSettingsManager() {
        return settingsManager;
    }

    protected EmailAccountIdMappingDao getAccountRepository() {
        return accountRepository;
    }

    protected ExchangeConfigHelper getExchangeManager() {
        return exchangeManager;
    }

    protected Logger getLogger() {
        return logger;
    }
}
