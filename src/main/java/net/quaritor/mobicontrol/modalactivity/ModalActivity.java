package net.quaritor.mobicontrol.modalactivity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;

import java.util.Collection;
import java.util.LinkedList;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.ui.TimeoutActivity;
import net.quaritor.mobicontrol.util.Preconditions2;

import org.jetbrains.annotations.NotNull;

/**
 * Activity that provides dialog result handling.
 */
public abstract class ModalActivity extends TimeoutActivity {
	/**
	 * Request codes started but not yet answered; finish cancels them.
	 */
	private final Collection<Integer> activeRequestCodes = new LinkedList<Integer>();

	@SuppressWarnings("PMD.SingularField")
	private boolean finishing;

	@Inject
	private Logger logger;

	private int result = Activity.RESULT_OK;
	private ModalActivityDialog modalDialog;

	protected ModalActivity() {
	}

	/**
	 * Sets the result code.
	 *
	 * @param code the result code
	 */
	public synchronized void setDialogResult(final int code) {
		result = code;
	}

	/**
	 * Result reported when the timer expires instead of a user choice.
	 */
	private int timeoutResultCode = Activity.RESULT_CANCELED;

	/**
	 * Sets the result code used for a timeout.
	 *
	 * @param resultCode the result code
	 */
	protected synchronized void setTimeoutResultCode(final int resultCode) {
		timeoutResultCode = resultCode;
	}

	@Override
	protected void onTimerTick(final int secsTillTimeout) {
		//do nothing
	}

	@Override
	protected synchronized void onTimerFinished() {
		// Set before the superclass handles the timeout so endModal reports the timeout code.
		result = timeoutResultCode;
		super.onTimerFinished();
	}

	@Override
	public void startActivityForResult(@NotNull final Intent intent, final int requestCode) throws ActivityNotFoundException {
		super.startActivityForResult(intent, requestCode);

		//Save the activeRequestCodes to make sure that requests that have not returned
		//get cancelled when we shut down.
		synchronized (this) {
			// Guards against duplicates so each code is cancelled at most once.
			if (!activeRequestCodes.contains(requestCode)) {
				activeRequestCodes.add(requestCode);
			}
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		synchronized (this) {
			//Do this first.. it will make sure that we don't try to finish it twice
			//if we are calling finish all activity requests will already be cleaned up.
			activeRequestCodes.remove(requestCode);
		}

		// The child activity's result code becomes this dialog's result.
		setDialogResult(resultCode);

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInjector().injectMembers(this);
		final Intent intent = getIntent();
		final boolean isModal = intent.getBooleanExtra(ModalActivityDialog.MODAL_EXTRA, false);
		logger.debug("ModalActivity started by DialogManager: " + isModal);
		// Throws unless started through ModalActivityDialog.show, which sets MODAL_EXTRA.
		Preconditions2.checkState(isModal, "Modal Activities should be started using the DialogManager");
		synchronized (this) {
			// May stay null if the instance slot was already released; isActiveModal then reports
			// false.
			modalDialog = ModalActivityDialog.find(intent, this);
		}
		logger.debug("ModalActivity has modalDialog");
	}

	@Override
	public void finish() {
		// Repeated finish calls skip cancelling children but still end the modal.
		if (!finishing) {
			finishing = true;
			for (int requestCode : activeRequestCodes) {
				// Negative request codes are skipped when cancelling.
				if (requestCode >= 0) {
					//Don't usually get them here,
					//they should have been returned to the onActivityResult
					finishActivity(requestCode);
				}
			}
		}

		if (isActiveModal()) {
			endModal();
		}

		super.finish();
	}

	/**
	 * Reports the result once and clears the dialog so later calls do nothing.
	 */
	protected synchronized void endModal() {
		if (modalDialog != null) {
			modalDialog.finishWithResult(result);
			modalDialog = null;
		}
	}

	protected boolean doFinishOnPause() {
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();

		//If another activity or dialog pops up, then usually we should go away
		if (!finishing && doFinishOnPause()) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Covers destruction without finish, so waiting callers still get a result.
		if (isActiveModal()) {
			endModal();
		}

		super.onDestroy();
	}

	public synchronized boolean isActiveModal() {
		return modalDialog != null;
	}
}
