/*
 * Reacts to message bus traffic about startup, agent wipe, feature changes and new pending actions
 * by driving the manager and the nagger. Startup and feature apply remind the user and schedule
 * the nagger's next check; feature rollback cancels it and clears the notification. A new action
 * refreshes the notification and opens the pending action screen. A delayed handler message marks
 * a short window in which further additions do not open it again.
 */
package net.quaritor.mobicontrol.pendingaction;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageDeliveryException;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;

/**
 * Observes message bus for notifications for pending action changes, and schedules agent notifications
 * using {@link Nagger} as appropriate.
 */
@Subscribe(targets = {
  @MessageTarget(topic = "net.quaritor.mobicontrol.lifecycle.post_startup"),
  @MessageTarget(topic = "net.quaritor.mobicontrol.agentWipe"),
  @MessageTarget(topic = "net.quaritor.mobicontrol.lockdown"),
  @MessageTarget(topic = "net.quaritor.mobicontrol.feature"),
  @MessageTarget(topic = "net.quaritor.mobicontrol.policy.messagebus.PENDING_ACTION_ADDED")
})
public class PendingActionProcessor implements Handler.Callback, MessageListener {

  public static final String RECEIVE_ALARMS_PERMISSION = "net.quaritor.mobicontrol.permission.RECEIVE_ALARMS";
  private static final int MSG_ACTION_ADDED = 1;
  // Length of the window after opening the screen during which later additions skip opening it.
  private static final long GRACE_PERIOD_MS = 100;

  private final PendingActionManager manager;
  private final Context context;
  private final Nagger nagger;
  private final Logger logger;
  private final Handler handler;

  @Inject
  PendingActionProcessor(
    final PendingActionManager manager,
    final Context context,
    final Nagger nagger,
    final Logger logger,
    final Handler baseHandler) {
    this.manager = manager;
    this.context = context;
    this.nagger = nagger;
    this.logger = logger;

    // Reuse the looper from baseHandler.
    handler = new Handler(baseHandler.getLooper(), this);
  }

  @Override
  public void receive(final Message2 item) throws MessageDeliveryException {
    logger.debugFormat("[PendingActionProcessor][receive] - begin - message: %s", item);
    // Any destination matching none of these branches is only logged.
    if (item.isDestination("net.quaritor.mobicontrol.lifecycle.post_startup")) {
      onPostStartup();
    } else if (item.isDestination("net.quaritor.mobicontrol.agentWipe")) {
      manager.deleteAllActions();
    } else if (item.isDestination("net.quaritor.mobicontrol.feature")) {
      handleFeatureMessage(item);
    } else if (item.isDestination("net.quaritor.mobicontrol.policy.messagebus.PENDING_ACTION_ADDED")) {
      handleActionAdded();
    }
    logger.debug("[PendingActionProcessor][receive] - end");
  }

  private void onPostStartup() {
    manager.remindUser();
    // The permission argument limits delivery to senders holding RECEIVE_ALARMS_PERMISSION; the
    // null scheduler handler means the receiver runs on the main thread.
    context.registerReceiver(nagger, Nagger.getIntentFilter(), RECEIVE_ALARMS_PERMISSION, null);
    nagger.scheduleNextCheck(context);
  }

  private void handleFeatureMessage(final Message2 item) {
    if (item.hasAction("rollback")) {
      cancelNagging();
    } else if (item.hasAction("apply")) {
      manager.remindUser();
      nagger.scheduleNextCheck(context);
    }
  }

  // Passing false marks this as a new addition rather than a refresh, so showNotification requests
  // vibration and sound whenever it posts the notification.
  private void handleActionAdded() {
    //Refresh notification status
    manager.refreshNotificationStatus(false);
    //Let's try to show pending item activity if possible
    logger.debug("[PendingActionProcessor][handleActionAdded] Got new action");

    // A queued MSG_ACTION_ADDED means the screen was opened less than GRACE_PERIOD_MS ago.
    // Example: additions at 0 ms and 40 ms open it once; one at 150 ms opens it again.
    if(handler.hasMessages(MSG_ACTION_ADDED)){
      // This is done to ensure that we won't start activity for pending item if it was just shown and processed
      // by the user.
      logger.debug("[PendingActionProcessor][handleActionAdded] Activity was just shown");
    }
    else{
      manager.showActivity();
      handler.sendEmptyMessageDelayed(MSG_ACTION_ADDED, GRACE_PERIOD_MS);
    }
  }

  private void cancelNagging() {
    nagger.cancel();
    manager.cleanupNotification();
  }

  @Override
  public boolean handleMessage(final Message msg) {
    if(msg.what == MSG_ACTION_ADDED){
      logger.debug("[PendingActionProcessor][handleActionAdded] Grace period finished");
      // Ends the window so the next addition can open the screen again; returning true marks the
      // message as handled.
      handler.removeMessages(MSG_ACTION_ADDED);
    }
    return true;
  }

}
