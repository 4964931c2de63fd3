/*
 * Shows a modal dialog by launching an activity, and gives the launched ModalActivity a way back
 * to this object through a static registry. show registers the instance, puts its slot index and a
 * modal flag in the intent, and starts the activity. The activity's onCreate then calls find to
 * attach itself. finishWithResult closes the dialog, frees the slot and wakes any thread blocked
 * in waitForResult.
 */
package net.quaritor.mobicontrol.modalactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.dialog.ModalDialogManager;
import net.quaritor.mobicontrol.util.Preconditions2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ModalActivityDialog extends net.quaritor.mobicontrol.dialog.ModalDialog {
	public static final String MODAL_EXTRA = "net.quaritor.mobicontrol.modalactivity.ModalActivityDialog.MODAL";
	public static final int DEFAULT_RESULT = 0;
	protected static final String DISPLAY_LOGIN_PASSWORD_BOX_SUFFIX = ".DISPLAY_LOGIN_PASSWORD_BOX";
	private static final String INSTANCE_EXTRA = "net.quaritor.mobicontrol.modalactivity.ModalActivityDialog.INSTANCE";

	/**
	 * A released entry becomes null and the next register may fill it, so indices are reused
	 * instead of growing.
	 */
	private static final List<ModalActivityDialog> instances = new ArrayList<ModalActivityDialog>();

	private final Context context;
	private final Intent intent;
	private final boolean isForResult;
	private final int requestCode;

	private ModalActivity activity;
	private int result;
	private boolean resultReceived;
	/**
	 * Guards result and resultReceived between the thread that finishes the dialog and threads
	 * waiting in waitForResult.
	 */
	private final Object lock;

	private static synchronized int register(final ModalActivityDialog instance) {
		// The scan returns the instance's existing slot if it has one, and otherwise the first
		// null slot; e.g. with [a, null, b], registering c gives 1 and registering b gives 2.
		int result = -1;
		
		for (int i = 0; i < instances.size(); ++i) {
			final ModalActivityDialog possibleResult = instances.get(i);
			if (possibleResult == instance) {
				result = i;
				break;
			} else if (result < 0 && possibleResult == null) {
				result = i;
			}
		}

		// With no free slot and no existing entry, the instance is appended and takes the last
		// index.
		if (result < 0) {
			instances.add(instance);
			result = instances.size() - 1;
		} else {
			instances.set(result, instance);
		}

		return result;
	}

	static synchronized ModalActivityDialog find(final Intent intent, final ModalActivity inActivity) {
		// A missing extra yields -1, which fails the bounds check, so the activity gets no dialog
		// and isActiveModal stays false.
		final int index = intent.getIntExtra(INSTANCE_EXTRA, -1);
		ModalActivityDialog result = null;

		if (index >= 0 && index < instances.size()) {
			result = instances.get(index);
			// A released slot holds null, so an activity started after its dialog finished also
			// gets null.
			if (result != null) {
				result.setActivity(inActivity);
			}
		}

		return result;
	}

	/**
	 * Out-of-range indices are ignored, including -1 from indexOf for an instance that isn't
	 * registered.
	 */
	static synchronized void release(final int index) {
		if (index >= 0 && index < instances.size()) {
			instances.set(index, null);
		}
	}

	static synchronized void unregister(final ModalActivityDialog instance) {
		release(instances.indexOf(instance));
	}

	public ModalActivityDialog(@NotNull ModalDialogManager dialogManager, @NotNull final Context context, @NotNull final Intent intent) {
		super(dialogManager);
		this.context = context;
		this.intent = intent;
		// Started with startActivity, so requestCode is unused.
		this.isForResult = false;
		this.requestCode = 0;
		this.activity = null;
		this.result = DEFAULT_RESULT;
		this.resultReceived = false;
		this.lock = new Object();
	}

	public ModalActivityDialog(@NotNull ModalDialogManager dialogManager, @NotNull final Activity context, @NotNull final Intent intent, final int requestCode) {
		super(dialogManager);
		this.context = context;
		this.intent = intent;
		// Needs an Activity because show casts context to start it for a result.
		this.isForResult = true;
		this.requestCode = requestCode;
		this.activity = null;
		this.result = DEFAULT_RESULT;
		this.resultReceived = false;
		this.lock = new Object();
	}

	void setActivity(@Nullable ModalActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void show() {
		synchronized (lock) {
			// Reset so that a dialog shown again doesn't hand a previous run's result to
			// waitForResult.
			result = DEFAULT_RESULT;
			resultReceived = false;
		}

		// Registration comes first so the intent carries the slot the activity will look up.
		final int id = register(this);
		intent.putExtra(INSTANCE_EXTRA, id);
		// ModalActivity.onCreate fails its state check without this flag.
		intent.putExtra(MODAL_EXTRA, true);

		if (isForResult) {
			((Activity) context).startActivityForResult(intent, requestCode);
		} else {
			context.startActivity(intent);
		}
	}

	@Override
	protected void close() {
		// Closing from outside reports DEFAULT_RESULT (0) to any waiters.
		finishWithResult(DEFAULT_RESULT);
	}

	protected void finishWithResult(int result) {
		// Detaches the activity and frees the slot before publishing the result, so woken waiters
		// see a dialog that is already unregistered.
		super.close();
		setActivity(null);
		unregister(this);
		synchronized (lock) {
			this.result = result;
			resultReceived = true;
			lock.notifyAll();
		}
	}

	public int waitForResult(long timeoutMillis) throws InterruptedException {
		Preconditions2.checkArgument(timeoutMillis > 0, "timeout must be greater than 0");
		// Absolute deadline, with the remaining time recomputed after each wake so early wakeups
		// don't extend the total; e.g. 5000 ms requested and a wake at 2000 ms without a result
		// leaves 3000 ms more.
		long timeout = System.currentTimeMillis() + timeoutMillis;
		synchronized (lock) {
			while (!resultReceived && timeoutMillis > 0) {
				lock.wait(timeoutMillis);

				if (!resultReceived) {
					timeoutMillis = timeout - System.currentTimeMillis();
				}
			}

			if (!resultReceived) {
				// A timeout is signalled with this message; an interrupt during wait also surfaces
				// as InterruptedException.
				throw new InterruptedException("Timeout waiting for dialog result");
			}

			return result;
		}
	}
}
