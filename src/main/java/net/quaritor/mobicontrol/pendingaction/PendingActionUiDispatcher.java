/*
 * Short-lived screen that, on each resume, either sends the message of the immediate action
 * reported by the manager or opens PendingActionActivity. It then closes itself three seconds
 * later. Members are injected in onCreate, before onResume uses them.
 */
package net.quaritor.mobicontrol.pendingaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.common.base.Optional;

import javax.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;

/**
 * Activity dispatching the first immediate pending action or showing the pending action list, then exiting
 */
public class PendingActionUiDispatcher extends Activity {
    @Inject
    private Logger logger;

    @Inject
    private PendingActionManager pendingActionManager;

    @Inject
    private MessageBus messageBus;

    //finish this activity after this delay
    private static final int PENDING_ACTION_COOLDOWN_TIME = 3000;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.getInjector().injectMembers(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        logger.warning("[PendingActionUiDispatcher][onResume]");
        dispatchPendingAction();
        // A Handler created here posts to the main thread, so finish runs on the UI thread. Each
        // resume dispatches again and posts another delayed finish.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, PENDING_ACTION_COOLDOWN_TIME);
    }

    private void dispatchPendingAction() {
        logger.infoFormat("[PendingActionUiDispatcher][dispatchPendingAction] %s", pendingActionManager.getAllActions());
        // findImmediateItem decides which action, if any, skips the list; when it is absent, the
        // full list is shown instead.
        final Optional<PendingAction> firstIfImmediate = pendingActionManager.findImmediateItem();
        if (firstIfImmediate.isPresent()) {
            logger.warningFormat("[PendingActionUiDispatcher][dispatchPendingAction] Starting action %s", firstIfImmediate);
            startFirstPendingAction(firstIfImmediate.get());
        }
        else {
            logger.warning("[PendingActionUiDispatcher][dispatchPendingAction] Starting activity");
            startPendingActionActivity();
        }
    }

    private void startPendingActionActivity() {
        // start pending actions activity
        final Intent viewNotificationIntent = new Intent(this, PendingActionActivity.class);
        startActivity(viewNotificationIntent);
    }

    /**
     * Dispatching only sends the action's stored message on the bus; no activity is started here.
     */
    private void startFirstPendingAction(final PendingAction pendingAction) {
        if (null != pendingAction) {
            messageBus.send(pendingAction.getMessage());
        }
    }
}
