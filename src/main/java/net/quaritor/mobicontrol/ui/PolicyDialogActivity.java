/*
 * Base class for activities whose only content is one message-box dialog. onCreate injects members
 * and sets the layout, then onPostCreate requests dialog DIALOG, which onCreateDialog builds.
 * Subclasses fill the texts through setTextMessages, and setMessageBoxHandler then wires the OK,
 * dismiss and cancel handlers. OK runs the subclass's onMessageBoxOkPressed and then finishes.
 * Dismissing or cancelling also finishes, so closing the dialog any of these ways ends the
 * activity.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.modalactivity.ModalActivity;
import net.quaritor.mobicontrol.resources2.LayoutIds;

public abstract class PolicyDialogActivity extends ModalActivity {
	/**
	 * The only dialog id this class builds itself. Any other id is passed to the superclass.
	 */
	private static final int DIALOG = 0;
	
	@Inject
	private Logger logger;

	protected abstract void setTextMessages(MessageBoxDialog messageBoxDialog); 
	
	/**
	 * Called when the OK button of the message box is pressed, before the activity finishes.
	 */
	protected abstract void onMessageBoxOkPressed();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInjector()
			.injectMembers(this);
		// getLogger returns the injected field, so it is usable only after injectMembers above.
		getLogger().debug("[*] onCreate");

		setContentView(LayoutIds.dialog_activity);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Requested in onPostCreate, so a subclass's onCreate, including its own injection, has
		// finished before setTextMessages runs.
		showDialog(DIALOG);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// With Activity-managed dialogs, onCreateDialog runs the first time an id is shown, and
		// the dialog is reused afterwards.
		return (id == DIALOG) ? createDialog() : super.onCreateDialog(id);
	}

	private MessageBoxDialog createDialog() {
		MessageBoxDialog messageBoxDialog = MessageBoxDialog.create(this);
		// Texts are set before the handlers. setMessageBoxHandler is protected, so a subclass may
		// replace the wiring.
		setTextMessages(messageBoxDialog);
		setMessageBoxHandler(messageBoxDialog);
		return messageBoxDialog;
	}

	protected void setMessageBoxHandler(MessageBoxDialog messageBoxDialog) {
		messageBoxDialog.setOnDismissListener(new InternalOnDismissListener(this));
		messageBoxDialog.setOnCancelListener(new InternalOnCancelListener(this));
		messageBoxDialog.setOkButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onMessageBoxOkPressed();
				// Finishes after the subclass callback, so the callback can start another activity
				// first.
				finish();
			}
		});
	}

	protected Logger getLogger() {
		return logger;
	}

	/**
	 * Close dialog and finish activity.
	 * 
	 * @param dialogInterface
	 *            Dialog interface.
	 */
	final void closeDialogAndActivity(final DialogInterface dialogInterface) {
		// Shared by both listeners: the dialog is dismissed, then the owning activity finishes.
		dialogInterface.dismiss();
		this.finish();
	}

	/**
	 * Closes the dialog and the activity when the dialog is dismissed.
	 */
	public static class InternalOnDismissListener implements DialogInterface.OnDismissListener {

		final PolicyDialogActivity activity;

		/**
		 * Constructor.
		 * 
		 * @param activityObject
		 *            Activity showing the dialog
		 */
		public InternalOnDismissListener(final PolicyDialogActivity activityObject) {
			this.activity = activityObject;
		}

		@Override
		public void onDismiss(final DialogInterface dialog) {
			// Any dismissal of the dialog finishes the activity through closeDialogAndActivity.
			this.activity.closeDialogAndActivity(dialog);
		}

	}

	/**
	 * Closes the dialog and the activity when the dialog is cancelled.
	 */
	public static class InternalOnCancelListener implements DialogInterface.OnCancelListener {

		final PolicyDialogActivity activity;

		/**
		 * Constructor.
		 * 
		 * @param activityObject
		 *            Activity showing the dialog
		 */
		public InternalOnCancelListener(final PolicyDialogActivity activityObject) {
			this.activity = activityObject;
		}

		@Override
		public void onCancel(final DialogInterface dialog) {
			// Cancelling, for example with back, ends the activity the same way a dismissal does.
			this.activity.closeDialogAndActivity(dialog);
		}

	}

}
