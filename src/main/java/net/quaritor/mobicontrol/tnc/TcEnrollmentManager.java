/*
 * Requests T&C acceptance by marking the stored state pending, moving the agent state to the
 * matching pending phase, and opening TcActivity through TcIntentFactory when forced or when the
 * main screen is visible. The remaining methods add or remove the T&C pending action through
 * TcPendingActionManager and show the removal notice through MessageBoxCommand.
 */
package net.quaritor.mobicontrol.tnc;

import android.content.Context;

import javax.inject.Inject;

import net.quaritor.mobicontrol.at.commands.MessageBoxCommand;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.util.Preconditions;

/**
 * Utility class that is responsible for displaying T&C dialog and removing it.
 * Redirects functionality to controls classes responsible.
 */
public class TcEnrollmentManager {
	private final TcStore storage;
	private final Context context;
	private final TcPendingActionManager notificationManager;
    private final TcIntentFactory intentFactory;
    private final MessageBoxCommand executor;

	@Inject
	public TcEnrollmentManager(Context context, TcStore storage, TcPendingActionManager notificationManager,
                               TcIntentFactory intentFactory, MessageBoxCommand executor) {
        Preconditions.checkNotNull(storage, "storage parameter can't be null.");

        this.storage = storage;
        this.context = context;
		this.notificationManager = notificationManager;
        this.intentFactory = intentFactory;
        this.executor = executor;
	}

	public void requestTc(boolean forceDialog) {
        // An earlier REJECTED decision is kept; any other state becomes PENDING_FOR_ACCEPTANCE.
        if(!storage.getState().equals(TcState.REJECTED)) {
            storage.setState(TcState.PENDING_FOR_ACCEPTANCE);
        }

        TcStatus agentState = storage.getAgentState();
        // Any post-enrollment state, or FIRST_ENROLLMENT_TC_ACCEPTED, becomes
        // POST_ENROLLMENT_TC_PENDING. Every other state, such as BEFORE_TC_STATUS_KNOWN or
        // FIRST_ENROLLMENT_TC_REJECTED, becomes FIRST_ENROLLMENT_TC_PENDING.
        switch (agentState) {
            case POST_ENROLLMENT_TC_PENDING:
            case POST_ENROLLMENT_TC_ACCEPTED:
            case POST_ENROLLMENT_TC_REJECTED:
            case FIRST_ENROLLMENT_TC_ACCEPTED:
                storage.setAgentState(TcStatus.POST_ENROLLMENT_TC_PENDING);
                break;
            default:
                storage.setAgentState(TcStatus.FIRST_ENROLLMENT_TC_PENDING);
        }

        // Without forceDialog and with the main screen hidden, only the stored states change and
        // no activity is started.
        if(forceDialog || storage.isMainVisible()) {
            this.context.startActivity(this.intentFactory.createIntent(this.context));
        }
	}

    protected void addPendingAction(){
        this.notificationManager.addTcPendingAction();
    }

    protected void removePendingAction(){
        this.notificationManager.removeTcPendingAction();
    }

    protected void notifyTcRemoved(){
        String message = this.context.getString(StringResourceIds.tc_removed_dialog_text);
        // The localized text is the single argument.
        this.executor.execute(new String[]{ message });
    }
}
