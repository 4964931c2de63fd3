/*
 * Builds the intent that displays the T&C dialog and hands it, with the dialog manager and
 * application context, to the ModalActivityDialog base.
 */
package net.quaritor.mobicontrol.tnc;

import android.content.Context;
import android.content.Intent;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

import net.quaritor.mobicontrol.dialog.ModalDialogManager;
import net.quaritor.mobicontrol.modalactivity.ModalActivityDialog;

/**
 * Helper class for creating and receiving dialog intents for T&C dialog display.
 */
public class TcDialogModal extends ModalActivityDialog {
	static final String DISPLAY_ACTION_SUFFIX = ".DISPLAY_TC_DIALOG";

	@Inject
	public TcDialogModal(@NotNull final ModalDialogManager modalDialogManager, @NotNull final Context appContext) {
		super(modalDialogManager, appContext, createDisplayIntent(appContext));
	}

	public static Intent createDisplayIntent(final Context context) {
		// The action is the package name plus .DISPLAY_TC_DIALOG, e.g. package a.b gives
		// a.b.DISPLAY_TC_DIALOG; setFlags replaces all flags with NEW_TASK.
		final Intent intent = new Intent(context.getPackageName() + DISPLAY_ACTION_SUFFIX);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("RC", true);
		return intent;
	}

}
