/*
 * Keeps per-package pending actions that ask the user about malware quarantine and restore, using
 * PendingActionManager. Each action gets an id of the form quarantine.<package> or
 * restore.<package> and a localized title and description naming the application. It also carries
 * a Message2 whose bundle holds the application and package names. Adding replaces any action with
 * the same id, so each package has at most one action of each kind. Single removals go by id, and
 * removeAllNotifications deletes both types at once.
 */
package net.quaritor.mobicontrol.shield.antivirus;

import android.content.Context;
import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingAction2;
import net.quaritor.mobicontrol.pendingaction.PendingActionBase;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.util.Assert;

public class AntivirusNotificationManager extends PendingActionBase {

    @Inject
    public AntivirusNotificationManager(Context context, Logger logger, PendingActionManager pendingActionManager) {
        super(context, logger, pendingActionManager);
    }

    public void removeAllNotifications() {
        // Deletes by type, so the restore and quarantine actions of every package are removed
        // whatever their ids.
        getPendingActionManager().deleteActionsByType(PendingAction2.MALWARE_RESTORE);
        getPendingActionManager().deleteActionsByType(PendingAction2.MALWARE_QUARANTINE);
    }

    public void addMalwareNotification(String applicationName, String packageName) {
        // The action is built first, so empty names fail the assertions before any existing action
        // is deleted.
        PendingAction pendingAction = createMalwarePendingAction(applicationName, packageName);
        getPendingActionManager().deleteActionById("quarantine." + packageName); // In case this package's malware notification is present in the UI queue
        // Because the old entry was removed first, each package keeps one quarantine action; for
        // package com.example.app the id is quarantine.com.example.app.
        getPendingActionManager().addAction(pendingAction);
    }

    public void addRestoreNotification(String applicationName, String packageName) {
        PendingAction pendingAction = createRestorePendingAction(applicationName, packageName);
        getPendingActionManager().deleteActionById("restore." + packageName); // In case this package's restore notification is present in the UI queue
        // Follows the same replace pattern as the malware notification, keyed restore.<package>.
        getPendingActionManager().addAction(pendingAction);
    }

    public void removeMalwareNotification(String packageName) {
        // The id built here matches the one set in createMalwarePendingAction, so this removes the
        // action that addMalwareNotification added.
        Assert.notEmpty(packageName, "malwarePackageName parameter can't be null or empty.");
        getPendingActionManager().deleteActionById("quarantine." + packageName);
    }

    public void removeRestoreNotification(String malwarePackageName) {
        // Uses the restore.<package> id that createRestorePendingAction sets.
        Assert.notEmpty(malwarePackageName, "malwarePackageName parameter can't be null or empty.");
        getPendingActionManager().deleteActionById("restore." + malwarePackageName);
    }

    private PendingAction createMalwarePendingAction(String applicationName, String applicationPackage) {
        Assert.notEmpty(applicationName, "applicationName parameter can't be null or empty.");
        Assert.notEmpty(applicationPackage, "applicationPackage parameter can't be null or empty.");

        // The action carries this message; the restore action uses a different topic.
        Message2 message = createMessage("net.quaritor.mobicontrol.policy.messagebus.pending.MALWARE_QUARANTINE", applicationName, applicationPackage);

        String title = getContext().getString(StringResourceIds.malware_detection_pending_action_title);
        // The application name fills the description's format argument.
        String description = getContext().getString(StringResourceIds.malware_detection_pending_action_description, applicationName);

        PendingAction pendingAction = new PendingAction(PendingAction2.MALWARE_QUARANTINE, title, description, message);
        // This id must keep the same prefix used by addMalwareNotification and
        // removeMalwareNotification, or replacement and removal will miss it.
        pendingAction.setId("quarantine." + applicationPackage);

        return pendingAction;
    }

    private PendingAction createRestorePendingAction(String applicationName, String applicationPackage) {
        Assert.notEmpty(applicationName, "applicationName parameter can't be null or empty.");
        Assert.notEmpty(applicationPackage, "applicationName parameter can't be null or empty.");

        Message2 message = createMessage("net.quaritor.mobicontrol.policy.messagebus.pending.MALWARE_RESTORE", applicationName, applicationPackage);

        String title = getContext().getString(StringResourceIds.quarantine_restore_pending_action_title);
        String description = getContext().getString(StringResourceIds.quarantine_restore_pending_action_description, applicationName);

        PendingAction pendingAction = new PendingAction(PendingAction2.MALWARE_RESTORE, title, description, message);
        // Must match the restore.<package> prefix used when adding and removing restore
        // notifications.
        pendingAction.setId("restore." + applicationPackage);

        return pendingAction;
    }

    /**
     * Both names go into a Bundle under fixed keys, and the message is built with the apply action
     * string; receivers must read the same keys.
     */
    private static Message2 createMessage(String topic, String applicationName, String applicationPackage) {
        final Bundle bundle = new Bundle();
        bundle.putString("applicationName", applicationName);
        bundle.putString("applicationPackage", applicationPackage);
        return new Message2(topic, "apply", bundle);
    }
}
