/*
 * Listens on three message-bus topics and keeps one DS_AUTH pending action in step with enrollment
 * authentication. An error message whose SyncResult is an authentication code creates that action
 * and disables reconnect. A device-ready message deletes the DS_AUTH actions. A message on the
 * DS_AUTH topic, which is the topic stored inside the created action, shows the authentication
 * dialog for the result it carries. Destinations outside the three topics in the annotation only
 * produce the begin and end log lines.
 */
package net.quaritor.mobicontrol.enrollment;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.comm.SyncResult;
import net.quaritor.deployment.ConnectionSettings;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageDeliveryException;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingAction2;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.ui.enrollment.EnrollmentAuthenticationHelper;

/**
 * Handles enrollment related events and implements calling/removal of authentication pending actions.
 */
@Subscribe(targets = { @MessageTarget(topic = "net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY"), @MessageTarget(topic = "net.quaritor.mobicontrol.ERROR_MESSAGE_RECEIVED"),
        @MessageTarget(topic = "net.quaritor.mobicontrol.policy.messagebus.pending.DS_AUTH") })
public class EnrollmentLifecycleListener implements MessageListener {

	private final Logger logger;
	private final PendingActionManager pendingActionManager;
	private final EnrollmentAuthenticationHelper enrollmentAuthenticationHelper;
	// Only ever switched to reconnect-disabled here; nothing in this class turns reconnect back
	// on.
	private final ConnectionSettings enrollmentSettings;
	private final Context context;

	@Inject
	public EnrollmentLifecycleListener(Logger logger, PendingActionManager pendingActionManager,
	        EnrollmentAuthenticationHelper enrollmentAuthenticationHelper, ConnectionSettings enrollmentSettings, Context context) {
		this.logger = logger;
		this.pendingActionManager = pendingActionManager;
		this.enrollmentAuthenticationHelper = enrollmentAuthenticationHelper;
		this.enrollmentSettings = enrollmentSettings;
		this.context = context;
	}

	@Override
	public void receive(Message2 message) throws MessageDeliveryException {
		logger.debugFormat("[EnrollmentLifecycleListener][receive] - begin - message: %s", message);

		// Each branch compares the destination with one of the three subscribed topics, so a topic
		// string changed in the annotation must also be changed here.
		if (message.isSameDestination("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY")) {
			removeAuthPendingAction();
		} else if (message.isSameDestination("net.quaritor.mobicontrol.ERROR_MESSAGE_RECEIVED")) {
			// The error's extras are rebuilt into a SyncResult; results the helper does not
			// classify as authentication codes are ignored by this listener.
			final SyncResult result = SyncResult.fromBundle(message.getExtras());
			if (EnrollmentAuthenticationHelper.isAuthenticationCode(result)) {
				addAuthPendingAction(result);
			}
		} else if (message.isSameDestination("net.quaritor.mobicontrol.policy.messagebus.pending.DS_AUTH")) {
			// These extras are the bundle stored by addAuthPendingAction, so the dialog gets the
			// same SyncResult that created the pending action.
			final SyncResult result = SyncResult.fromBundle(message.getExtras());
			enrollmentAuthenticationHelper.showDialogFromBackground(context, result);
			logger.debugFormat("[EnrollmentLifecycleListener][receive] - showing auth dialog for server code %s", result);
		}

		logger.debug("[EnrollmentLifecycleListener][receive] - end");
	}

	/**
	 * Adds authentication required pending action to pending action manager
	 */
	private void addAuthPendingAction(SyncResult syncResult) {
		// only manage a single DS_AUTH pending action manually
		pendingActionManager.deleteActionsByType(PendingAction2.DS_AUTH);

		// The action's message reuses the DS_AUTH topic with the sync result as its extras, so
		// receive can rebuild that result when the message comes back.
		PendingAction pendingAction = new PendingAction(PendingAction2.DS_AUTH,
				context.getString(StringResourceIds.str_pending_ds_authentication_required), context
						.getString(StringResourceIds.str_pending_ds_authentication_required_description),
				new Message2("net.quaritor.mobicontrol.policy.messagebus.pending.DS_AUTH", null, syncResult.toBundle()));

		pendingActionManager.addAction(pendingAction);
		// Set after the action is queued; the device-ready branch removes the action but leaves
		// this flag as it is.
		enrollmentSettings.setReconnectDisabled(true);
	}

	/**
	 * Removes all authentication related pending actions from pending action manager
	 */
	private void removeAuthPendingAction() {
		// Called on device-ready; an empty result set is harmless, so this may run with no action
		// present.
		pendingActionManager.deleteActionsByType(PendingAction2.DS_AUTH);
	}
}
