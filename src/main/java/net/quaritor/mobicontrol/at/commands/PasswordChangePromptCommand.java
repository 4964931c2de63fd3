package net.quaritor.mobicontrol.at.commands;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.modalactivity.ModalDialogFactory;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.ui.PasswordPolicyDialogActivity;

/**
 * Command that will prompt a user that the password change is in force.
 */
public class PasswordChangePromptCommand implements Command {
	public static final String PROMPT_NAME = "promptpasswordchange";

	private final Context context;
	private final ModalDialogFactory modalActivityManager;

	/**
	 * Instantiates a new password change prompt command.
	 *
	 * @param context              the context
	 * @param modalActivityManager the modal activity manager
	 */
	@Inject
	public PasswordChangePromptCommand(Context context, ModalDialogFactory modalActivityManager) {
		this.context = context;
		this.modalActivityManager = modalActivityManager;
	}

	@Override
	public CommandResult execute(final String[] args) {

        Intent passwordIntent = buildPasswordIntent();
        modalActivityManager.create(context, passwordIntent);
		return CommandResult.SUCCESS;
	}

    private Intent buildPasswordIntent() {
		Intent intent = new Intent(context, PasswordPolicyDialogActivity.class);
		// A new task is needed because the start comes from a non-activity context. Clear-top
		// reuses an open prompt instead of stacking another.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("password_status", 3);
		return intent;
    }
}
