/*
 * Admin policy that turns stored VPN configurations into device profiles. doApply runs
 * applyPendingSettings, which first checks that credential storage is usable. It then picks a
 * profile manager by VpnKey for each stored config, sets the profile and reports success or
 * failure on the message bus. Last, it deletes profiles that no config names. doWipe removes
 * orphaned and configured profiles, clears the stored section and cancels the pending unlock.
 */
package net.quaritor.mobicontrol.vpn;

import android.content.Context;
import android.os.Bundle;

import com.google.inject.Inject;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quaritor.comm.EventType;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.device.security.KeyStoreManager;
import net.quaritor.mobicontrol.dsmessage.DsMessage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.SubscriberMarker;
import net.quaritor.mobicontrol.pipeline.Pipeline;
import net.quaritor.mobicontrol.processing.AdminPolicy;
import net.quaritor.mobicontrol.processing.PolicyException;
import net.quaritor.mobicontrol.resources2.StringResourceIds;

import org.jetbrains.annotations.NotNull;

@SubscriberMarker
public class VpnSettingsProcessor extends AdminPolicy {
    /**
     * Managers are keyed by account name and auth identifier; a config whose key is absent makes
     * getManager throw PolicyException.
     */
    private final Map<VpnKey, VpnProfileManager> managers;
    private final VpnSettingsStorage settingsStorage;
    private final MessageBus messageBus;
    private final Context context;
    private final KeyStoreManager credentialStorage;
    private final Logger logger;

    @Inject
    public VpnSettingsProcessor(
            @NotNull Map<VpnKey, VpnProfileManager> managers,
            @NotNull MessageBus messageBus,
            @NotNull VpnSettingsStorage storage,
            @NotNull AdminContext adminContext,
            @NotNull Context context,
            @NotNull Pipeline pipeline,
            @NotNull KeyStoreManager credentialStorage,
            @NotNull Logger logger
    ) {
        super(adminContext, pipeline);
        this.managers = managers;
        this.settingsStorage = storage;
        this.messageBus = messageBus;
        this.context = context;
        this.credentialStorage = credentialStorage;
        this.logger = logger;
    }

    /**
     * Fires on the admin-password, user-present and credential-password topics. It calls apply
     * only when credential storage is usable and settings are pending. It logs a PolicyException
     * rather than rethrowing it, so the handler never throws.
     */
    @Subscribe(targets = {
            @MessageTarget(topic = "net.quaritor.mobicontrol.DEVICE_ADMINISTRATOR_PASSWORD_SET"),
            @MessageTarget(topic = "net.quaritor.mobicontrol.BroadcastReceiver.USER_PRESENT"),
            @MessageTarget(topic = "net.quaritor.mobicontrol.cert.CREDENTIAL_PASSWORD_SET")

    })
    public void onMessageReceived(Message2 message2) {
        logger.debugFormat("[%s][receive] Got message: %s", this.getClass().getSimpleName(), message2);
        if (credentialStorage.isUsable() && settingsStorage.hasPendingSettings()) {
            try {
                apply();
            } catch (PolicyException e) {
                logger.errorFormat("[%s][receive] Failed applying pended VPN settings, err=%s",
                        this.getClass().getSimpleName(), e);
            }
        }
    }

    /**
     * Overridden only to subscribe wipe to the agent-wipe topic; the work is left to
     * AdminPolicy.wipe.
     */
    @Override
    @Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.agentWipe"))
    public void wipe() throws PolicyException {
        super.wipe();
    }

    @Override
    protected void doApply() throws PolicyException {
        // doApply declares only PolicyException, so VpnConfigException is wrapped with the tag
        // "vpn".
        try {
            applyPendingSettings();
        } catch (VpnConfigException e) {
            throw new PolicyException("vpn", e);
        }
    }

    @Override
    protected void doWipe() throws PolicyException {
        try {
            // Settings must be loaded before clearSettings, which removes the VPN section and with
            // it the account count that loadSettings needs.
            final List<VpnConfig> settings = settingsStorage.loadSettings();

            removeProfiles(settings);
            settingsStorage.clearSettings();
            credentialStorage.cancelUnlockAction();
        } catch (VpnConfigException e) {
            throw new PolicyException("vpn", e);
        }
    }

    @Override
    protected void doRollback() throws PolicyException {

    }

    /**
     * synchronized so overlapping calls cannot interleave loading, profile changes and the pending
     * flag. When credential storage is not usable, it requests an unlock with false and stores
     * Applied=false instead of loading. A PolicyException from createOrUpdateProfiles leaves
     * orphan deletion and setPending(false) unrun.
     */
    private synchronized void applyPendingSettings() throws VpnConfigException, PolicyException {
        if (settingsStorage.hasPendingSettings()) {
            if (!credentialStorage.isUsable()) {
                credentialStorage.unlock(false);
                settingsStorage.setPending(true);
                logger.warning("[%s][apply] Cannot apply as credential storage is not usable!");
            } else {
                final List<VpnConfig> settings = settingsStorage.loadSettings();

                // With an empty list, deleteOrphanedProfiles below treats every profile the
                // managers report as orphaned.
                if (!settings.isEmpty()) {
                    createOrUpdateProfiles(settings);
                }
                deleteOrphanedProfiles(settings);
                settingsStorage.setPending(false);
            }
        }
    }

    /**
     * Deletes orphans first, then each configured profile through the manager for its key. A
     * missing manager throws PolicyException part way, leaving later profiles in place.
     */
    private void removeProfiles(List<VpnConfig> settings) throws VpnConfigException, PolicyException {
        deleteOrphanedProfiles(settings);

        for (VpnConfig vpnConfig : settings) {
            final VpnProfileManager profileManager = getManager(VpnKey.fromConfig(vpnConfig));
            profileManager.deleteProfile(vpnConfig.getProfileName());
        }
    }

    /**
     * Processes configs in list order; a missing manager stops the loop with PolicyException, so
     * configs after it are not attempted.
     */
    private void createOrUpdateProfiles(List<VpnConfig> settings) throws PolicyException {
        for (VpnConfig vpnConfig : settings) {
            final VpnProfileManager manager = getManager(VpnKey.fromConfig(vpnConfig));
            boolean success = manager.setProfile(vpnConfig);
            logger.debugFormat("[VpnSettingsProcessor][createOrUpdateProfiles] - setProfile {manager=%s} returned %s",
                    manager.getClass().getSimpleName(), success);
            // true posts the account-created message; false sends a localized DEVICE_ERROR message
            // instead, and the loop moves on either way.
            if (success){
                notifyAccountCreated(vpnConfig);
            } else {
                reportProfileError(vpnConfig);
            }
        }
    }

    /**
     * Each orphaned name is deleted from every manager that lists it, so a name held by two
     * managers is removed from both. Manager lists are read again for each name.
     */
    private void deleteOrphanedProfiles(List<VpnConfig> settings) {
        logger.debug("[VpnSettingsProcessor][deleteOrphanedProfiles] - begin");

        final Collection<String> orphanedProfiles = findOrphanedProfiles(settings);
        logger.debugFormat("[VpnSettingsProcessor][deleteOrphanedProfiles] - orphanedProfiles: %s", orphanedProfiles);
        for (String profileName : orphanedProfiles) {
            for (VpnProfileManager profileManager : managers.values()) {
                if (profileManager.getProfileNames().contains(profileName)) {
                    profileManager.deleteProfile(profileName);
                }
            }
        }

        logger.debug("[VpnSettingsProcessor][deleteOrphanedProfiles] - end");
    }

    /**
     * Example: managers report A, B and C and the configs name A and C, so B is returned. The set
     * is a fresh copy, so removeAll leaves each manager's collection untouched.
     */
    private Collection<String> findOrphanedProfiles(List<VpnConfig> settings) {
        final Set<String> allProfileNames = getAllProfileNames();

        allProfileNames.removeAll(getAccountNames(settings));
        return allProfileNames;
    }

    /**
     * Union of all managers' profile names; a name reported by several managers appears once.
     */
    private Set<String> getAllProfileNames() {
        final Set<String> profileNames = new HashSet<>();

        for (VpnProfileManager profileManager : managers.values()) {
            profileNames.addAll(profileManager.getProfileNames());
        }
        return profileNames;
    }

    private VpnProfileManager getManager(VpnKey key) throws PolicyException {
        final VpnProfileManager manager = managers.get(key);

        if (manager == null) {
            // Tagged "vpn" with no cause, so the missing key is not recorded in the exception.
            throw new PolicyException("vpn", (Throwable) null);
        }
        return manager;
    }

    private void reportProfileError(VpnConfig vpnConfig) {
        String message = context.getString(StringResourceIds.error_vpn_config, "setProfile",
                vpnConfig.getProfileName());

        messageBus.sendMessage(DsMessage.createInfoBusMessage(message, EventType.DEVICE_ERROR));
    }

    private void notifyAccountCreated(VpnConfig vpnConfig) {
        final Bundle bundle = new Bundle();

        // The bundle's account_name entry carries the profile name.
        bundle.putString(VpnIntents.ACCOUNT_NAME_KEY, vpnConfig.getProfileName());
        messageBus.postMessage(Message2.create(VpnIntents.ACCOUNT_CREATED_ACTION, null, bundle));
    }

    /**
     * Collects each config's profile name into a set, so duplicates count once;
     * findOrphanedProfiles subtracts it from the managers' names.
     */
    static Collection<String> getAccountNames(List<VpnConfig> settings) {
        final Set<String> accountNames = new HashSet<>();

        for (VpnConfig vpnConfig : settings) {
            accountNames.add(vpnConfig.getProfileName());
        }
        return accountNames;
    }
}
