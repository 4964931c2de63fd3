/*
 * Used by the settings observer and by several policies. show is synchronized, so the duplicate
 * check and the update of the last message and time happen as one step across threads.
 */
package net.quaritor.mobicontrol.featurecontrol;

import android.widget.Toast;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.toast.ToastMessage;
import net.quaritor.mobicontrol.toast.Toaster;

import org.jetbrains.annotations.NotNull;

/**
 * Shows toast messages, skipping a message that repeats the last one within a short time window.
 */
public class ThrottledToaster {
	private final Toaster toaster;
	private String lastMessage;
	private long lastShownTime;
	
	static final int DUPLICATE_WINDOW_MS = 2 * 1000;
	
	@Inject
	public ThrottledToaster(final Toaster toaster) {
		this.toaster = toaster;
	}

	public synchronized void show(final String message) {
		if ( ! isDuplicate( message )) {
			toaster.show(ToastMessage.create(message, Toast.LENGTH_SHORT));
			lastMessage = message;
			lastShownTime = System.currentTimeMillis();
		}
	}

	private boolean isDuplicate(@NotNull final String message) {
		// Example: the same text shown at 0 ms and again at 1500 ms appears once, and at 2500 ms
		// it appears again. A different text always appears and restarts the window. A null
		// message throws NullPointerException.
		return message.equals(lastMessage) && (System.currentTimeMillis() - lastShownTime) < DUPLICATE_WINDOW_MS;
	}
}
