/*
 * Shows the pending actions as a list and lets the user act on them. Members come from the
 * application injector. When nothing is pending the screen closes at once and never subscribes;
 * otherwise it binds an adapter and listens for refresh and wipe messages until onDestroy.
 * Refreshes from the bus, a click or a resume reload the adapter and close the screen once no
 * actions remain.
 */
package net.quaritor.mobicontrol.pendingaction;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageDeliveryException;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.resources2.LayoutIds;

/**
 * Shows list of pending actions.<br>
 * Subscribes as message bus listener to listen for pending actions changes. When a refresh message is received refreshes the UI.<br>
 * Finishes when the agent is wiped.
 */
public class PendingActionActivity extends ListActivity implements MessageListener {
    @Inject
    private PendingActionManager pendingActionManager;

    @Inject
    private Logger logger;

    @Inject
    private MessageBus messageBus;

    /**
     * Created only when onCreate finds actions; refreshActivity relies on it.
     */
    private PendingActionAdapter adapter;

    @Override
    public void onCreate(final Bundle savedState) {
        super.onCreate(savedState);

        // The @Inject fields are filled only here, after super.onCreate, so nothing before this
        // line may use them.
        BaseApplication.getInjector().injectMembers(this);

        if (pendingActionManager.getAllActions().isEmpty()) {
            // Calling finish inside onCreate makes Android skip onResume, so the unset adapter is
            // never refreshed on this path.
            finish();
        } else {
            setContentView(LayoutIds.notifications_list);

            adapter = new PendingActionAdapter(this, pendingActionManager);
            logger.debugFormat("[PendingActionActivity][onCreate] pending actions=%s, savedState = %s", adapter.getCount(), savedState);
            this.setListAdapter(adapter);

            messageBus.subscribe("net.quaritor.mobicontrol.policy.messagebus.refresh.pending.list", this);
            messageBus.subscribe("net.quaritor.mobicontrol.agentWipe", this);
        }
    }

    @Override
    protected void onResume() {
        logger.warningFormat("[PendingActionActivity][onResume] %s", this);
        super.onResume();

        // Checked again on every resume, because the set of actions may have changed while the
        // screen was hidden.
        if (pendingActionManager.getAllActions().isEmpty()) {
            finish();
        } else {
            refreshActivity();
        }
    }

    @Override
    protected void onDestroy() {
        logger.warningFormat("[PendingActionActivity][onDestroy] %s", this);
        super.onDestroy();

        messageBus.unsubscribe("net.quaritor.mobicontrol.policy.messagebus.refresh.pending.list", this);
        messageBus.unsubscribe("net.quaritor.mobicontrol.agentWipe", this);
    }

    @Override
    protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
        final Object item = l.getItemAtPosition(position);
        final PendingAction selectedAction = (PendingAction) item;
        // The chosen action's message is sent through the manager; the refresh that follows closes
        // the screen if no actions remain.
        pendingActionManager.sendActionMessage(selectedAction);
        refreshActivity();
    }

    @Override
    public void receive(final Message2 message) throws MessageDeliveryException {
        logger.debugFormat("[PendingActionActivity][receive] Received %s", message);
        // Both branches pass their UI work to runOnUiThread, so receive may be called from any
        // thread.
        if (message.isDestination("net.quaritor.mobicontrol.agentWipe")) {
            safeFinishActivity();
        } else if (message.isDestination("net.quaritor.mobicontrol.policy.messagebus.refresh.pending.list")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshActivity();
                }
            });
        }
    }

    /**
     * Reloads the adapter and redraws the list; it touches views, which is why receive posts it to
     * the UI thread.
     */
    final void refreshActivity() {
        adapter.refresh();
        adapter.notifyDataSetChanged();

        if (!pendingActionManager.hasActions()) {
            safeFinishActivity();
        }
    }

    /**
     * Posts finish to the UI thread, so both bus callbacks and UI code can call it.
     */
    private void safeFinishActivity() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    //do not leave the screen while restrictive actions are present
    @Override
    public void onBackPressed() {
        // While restrictive actions exist the key is ignored; the screen still closes through
        // refreshActivity once no actions remain.
        if (!pendingActionManager.hasRestrictiveActions()) {
            super.onBackPressed();
        }
    }
}
