/*
 * Applies stored firewall settings to every container and handles on-demand enable and proxy
 * changes. doApply reads each container's rules mode and either pushes the stored rules, blocked
 * URLs and filter flag to that container's FirewallManager or strips them off. doRollback strips
 * them from all containers, and doWipe does the same before erasing the stored Firewall section.
 * Applied rules are also saved as recovery rules, so the next apply or wipe can remove what was
 * pushed last time. setContainerEnabled and setProxy wrap their manager calls in AdminTasks on the
 * execution pipeline and report the outcome over the message bus.
 */
package net.quaritor.mobicontrol.firewall;

import android.content.Context;

import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;

import java.util.LinkedList;
import java.util.List;

import net.quaritor.comm.EventType;
import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.AdminTask;
import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.container.PolicyManager;
import net.quaritor.mobicontrol.dsmessage.DsMessage;
import net.quaritor.mobicontrol.dsmessage.MessageLevel;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.pipeline.Pipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.processing.FeaturePolicy;
import net.quaritor.mobicontrol.processing.PolicyException;
import net.quaritor.mobicontrol.resources2.StringResourceIds;

import org.jetbrains.annotations.NotNull;

public class FirewallSettingsProcessor extends FeaturePolicy {

    /**
     * Passed to setBlockedUrls during a wipe to empty the container's blocked URL list.
     */
    @VisibleForTesting
    static final List<String> EMPTY_URL_LIST = new LinkedList<>();

    private final PolicyManager containerManager;
    private final FirewallSettingsStorage settingsStorage;
    final Context context;
    final MessageBus dsMessenger;
    private final Logger logger;

    @Inject
    public FirewallSettingsProcessor(@NotNull final AdminContext adminContext, @NotNull final Context context, @NotNull final PolicyManager containerManager
            , @NotNull final FirewallSettingsStorage settingsStorage, @NotNull final MessageBus dsMessenger, @NotNull final Pipeline pipeline, @NotNull final Logger logger) {
        super(adminContext, pipeline);

        this.containerManager = containerManager;
        this.settingsStorage = settingsStorage;
        this.context = context;
        this.dsMessenger = dsMessenger;
        this.logger = logger;
    }

    /**
     * Returns false only if the container's FirewallManager cannot be found. Otherwise it queues a
     * task that toggles the firewall and sends an INFO message naming the container, then returns
     * true once the task is handed to the pipeline.
     */
    public boolean setContainerEnabled(final String containerId, final boolean enabled) {
        boolean result;

        final FirewallManager firewallManager = getFirewallManager(containerId);
        if (firewallManager == null) {
            result = false;
        } else {
            SimpleTask<Void, MobiControlException> task = new SimpleTask<Void, MobiControlException>() {
                @Override
                protected void executeInternal() throws MobiControlException {

                    firewallManager.setFirewallEnabled(enabled);

                    String message = context.getString(enabled ? StringResourceIds.device_proxy_configuration_enabled
                                    : StringResourceIds.device_proxy_configuration_disabled,
                            describeContainer(containerId));
                    dsMessenger.sendMessage(DsMessage.createLeveledBusMessage(message, EventType.CUSTOM_MESSAGE, MessageLevel.INFO));
                }
            };
            getExecutionPipeline().execute(new AdminTask(task, getAdminContext()));
            result = true;
        }

        return result;
    }

    /**
     * Works like setContainerEnabled, but the task calls setProxy and the message also carries the
     * host and port.
     */
    public boolean setProxy(final String containerId, final String host, final int port) {
        boolean result;

        final FirewallManager firewallManager = getFirewallManager(containerId);
        if (firewallManager == null) {
            result = false;
        } else {
            SimpleTask<Void, MobiControlException> task = new SimpleTask<Void, MobiControlException>() {
                @Override
                protected void executeInternal() throws MobiControlException {

                    firewallManager.setProxy(host, port);

                    String message = context.getString(StringResourceIds.device_proxy_configuration_successful,
                            describeContainer(containerId), host, port);

                    dsMessenger.sendMessage(DsMessage.createLeveledBusMessage(message, EventType.CUSTOM_MESSAGE, MessageLevel.INFO));
                }
            };
            getExecutionPipeline().execute(new AdminTask(task, getAdminContext()));
            result = true;
        }

        return result;
    }

    @Override
    protected void doApply() throws PolicyException {
        for (final Container container : containerManager.getContainers()) {
            applyForContainer(container);
        }
    }

    @Override
    protected void doWipe() throws PolicyException {
        // Rollback must run first: it reads the current rules from the Firewall section to know
        // what to remove, and clearFirewallSettings erases that section.
        doRollback();
        settingsStorage.clearFirewallSettings();
    }

    @Override
    protected void doRollback() throws PolicyException {
        for (final Container container : containerManager.getContainers()) {
            rollbackForContainer(container);
        }
    }

    /**
     * A missing rules mode reads as NONE, so a container with no stored firewall settings is wiped
     * rather than applied. Container-level PolicyExceptions are rewrapped with the Firewall
     * section name.
     */
    @VisibleForTesting
    void applyForContainer(final Container container) throws PolicyException {
        try {
            final String mode = settingsStorage.getRulesMode(container);
            logger.debugFormat("[%s][doApplyInternal] Rules for container{%s}: %s", getClass().getName(),
                    container.getContainerId(), mode);

            if (mode.equals(FirewallSettingsStorage.NONE)) {
                wipeRulesFromContainer(container);
            } else {
                applyRulesToContainer(container);
            }
        } catch (final net.quaritor.mobicontrol.container.PolicyException exception) {
            throw new PolicyException(FirewallSection.SECTION, exception);
        }
    }

    @VisibleForTesting
    void rollbackForContainer(Container container) throws PolicyException {
        try {
            wipeRulesFromContainer(container);
        } catch (final net.quaritor.mobicontrol.container.PolicyException exception) {
            throw new PolicyException(FirewallSection.SECTION, exception);
        }
    }

    /**
     * Synchronized with wipeRulesFromContainer, so an apply and a wipe on this processor do not
     * interleave their manager and storage calls.
     */
    private synchronized void applyRulesToContainer(final Container container) throws net.quaritor.mobicontrol.container.PolicyException {
        logger.debugFormat("[%s][doApplyForContainer] - begin - container: %s", getClass().getName(), container);

        final FirewallManager firewallManager = containerManager.getPolicy(container, FirewallManager.class);
        // The first pass removes the rules pushed by the previous apply, as recorded in the
        // recovery section, so re-applying does not leave stale rules behind.
        for (FirewallRuleType ruleType : firewallManager.getRuleTypes()) {
            final List<String> recoveryRules = settingsStorage.getRecoveryRules(container, ruleType);
            if (!recoveryRules.isEmpty()) {
                firewallManager.removeRules(recoveryRules, ruleType);
            }
        }

        for (FirewallRuleType ruleType : firewallManager.getRuleTypes()) {
            final List<String> rules = settingsStorage.getRules(container, ruleType);
            if (!rules.isEmpty()) {
                firewallManager.addRules(rules, ruleType);
                // Recovery entries are cleared before being rewritten because writeSection only
                // overwrites keys by index. If Allow0..Allow2 were stored and two new rules
                // arrive, Allow2 would otherwise remain and be removed again next time.
                settingsStorage.clearRecoveryRules(container, ruleType);
                settingsStorage.setRecoveryRules(container, ruleType, rules);
            }
        }

        firewallManager.setBlockedUrls(settingsStorage.getBlockedUrls(container));
        // The URL filter flag drives the proxy switch, and the firewall is enabled last, after all
        // rules and URLs are in place.
        firewallManager.setProxyEnabled(settingsStorage.isUrlFilterEnabled(container));
        firewallManager.setFirewallEnabled(true);

        logger.debugFormat("[%s][doApplyForContainer] - end", getClass().getName());
    }

    private synchronized void wipeRulesFromContainer(final Container container) throws net.quaritor.mobicontrol.container.PolicyException {
        logger.debugFormat("[%s][doWipeOrRollbackForContainer] - begin - container: %s", getClass().getName(), container);

        final FirewallManager firewallManager = containerManager.getPolicy(container, FirewallManager.class);
        // Both the current rules and the recovery rules are removed for each type, since either
        // may be active on the container. Only the recovery record is cleared here; the current
        // rules stay in storage.
        for (FirewallRuleType ruleType : firewallManager.getRuleTypes()) {
            final List<String> rules = settingsStorage.getRules(container, ruleType);
            if (!rules.isEmpty()) {
                firewallManager.removeRules(rules, ruleType);
            }

            final List<String> recoveryRules = settingsStorage.getRecoveryRules(container, ruleType);
            if (!recoveryRules.isEmpty()) {
                firewallManager.removeRules(recoveryRules, ruleType);
                settingsStorage.clearRecoveryRules(container, ruleType);
            }
        }
        firewallManager.setBlockedUrls(EMPTY_URL_LIST);
        firewallManager.setFirewallEnabled(false);

        logger.debugFormat("[%s][doWipeOrRollbackForContainer] - end", getClass().getName());
    }

    /**
     * Turns a lookup failure into null after logging it, so setProxy and setContainerEnabled can
     * report false instead of throwing.
     */
    private FirewallManager getFirewallManager(final String containerId) {
        FirewallManager result;

        try {
            result = containerManager.getPolicy(Container.of(containerId), FirewallManager.class);
        } catch (net.quaritor.mobicontrol.container.PolicyException e) {
            logger.warning("[FirewallSettingsProcessor][getFirewallManager] Failed looking up firewall manager ..");
            result = null;
        }

        return result;
    }

    /**
     * An empty id yields the device label. Any other id gives the container label followed by the
     * id in braces, so "c1" becomes the container label plus " {c1}".
     */
    private String describeContainer(String containerId) {
        final String launcherLabel = this.context.getString(StringResourceIds.container_name_device);

        return !containerId.equals("") ? context.getString(StringResourceIds.container_name_container) + " {" + containerId + "}"
                : launcherLabel;
    }

}
