/*
 * Builds ModalActivityDialog instances bound to the injected dialog manager and enqueues each at
 * once, so the manager decides when each one is shown.
 */
package net.quaritor.mobicontrol.modalactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.dialog.ModalDialogManager;

import org.jetbrains.annotations.NotNull;

/**
 * Creates instances of {@link ModalActivityDialog}.
 */
public class ModalDialogFactory {

	private final ModalDialogManager dialogManager;

	@Inject
	public ModalDialogFactory(@NotNull ModalDialogManager dialogManager) {
		this.dialogManager = dialogManager;
	}


	/**
	 * Passes enqueueLast through to enqueue unchanged.
	 */
	public ModalActivityDialog create(@NotNull final Context context, @NotNull final Intent intent, boolean enqueueLast) {
		final ModalActivityDialog result = new ModalActivityDialog(dialogManager, context, intent);
		result.enqueue(enqueueLast);
		return result;
	}

	public ModalActivityDialog create(@NotNull final Context context, @NotNull final Intent intent) {
		// Defaults enqueueLast to false.
		return create(context, intent, false);
	}

	/**
	 * Unlike createForResult, this always uses enqueueLast() rather than a flag chosen by the
	 * caller.
	 */
	public ModalActivityDialog startForResult(@NotNull final Activity context, @NotNull final Intent intent, int requestCode) {
		final ModalActivityDialog result = new ModalActivityDialog(dialogManager, context, intent, requestCode);
		result.enqueueLast();
		return result;
	}

	/**
	 * Same as startForResult, but the caller picks the queue position; the Activity context is
	 * required because show starts it for a result.
	 */
	public ModalActivityDialog createForResult(@NotNull final Activity context, @NotNull final Intent intent, int requestCode, boolean enqueueLast) {
		final ModalActivityDialog result = new ModalActivityDialog(dialogManager, context, intent, requestCode);
		result.enqueue(enqueueLast);
		return result;
	}
}
