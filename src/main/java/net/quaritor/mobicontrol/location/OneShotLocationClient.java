/*
 * Waits for a single location fix with a timeout. start arms a Timer for the timeout minus
 * LEAD_TIME_MS and starts the provider with this object as listener. Whichever comes first, an
 * event with a location reaching onLocationEvent or the timer firing, stops the provider and the
 * timer and passes the event to processLocation. That method forwards only events that have a
 * location and otherwise logs an error. It is synchronized because the timer thread and the
 * provider callback can both reach it.
 */
package net.quaritor.mobicontrol.location;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Preconditions2;

import java.util.Timer;
import java.util.TimerTask;

public class OneShotLocationClient implements LocationEventListener {
	private final LocationEventListener client;
	public static final long LEAD_TIME_MS = 10 * 1000;
	private final Logger logger;
	final LbsProvider lbsProvider;
	private long timeoutSeconds;

	volatile LocationEvent location;
	Timer timer;

	public OneShotLocationClient(final LbsProvider lbsProvider, final LocationEventListener client,
			Logger logger) {
		Preconditions2.checkNotNull(lbsProvider, "lbsProvider parameter can't be null."); //$NON-NLS-1$
		Preconditions2.checkNotNull(client, "client parameter can't be null."); //$NON-NLS-1$
		this.client = client;
		this.lbsProvider = lbsProvider;
		this.logger = logger;
		location = null;
	}

	@Override
	public void onLocationEvent(final LocationEvent location) {
		Preconditions2.checkNotNull(location, "location parameter can't be null."); //$NON-NLS-1$
		// The event is kept even without a fix, so the timer task can hand the last one seen to
		// processLocation.
		this.location = location;
		if (location != null && location.hasLocation()) {
			timer.cancel();
			lbsProvider.stop();
			processLocation(location);
		}
	}

	synchronized final void processLocation(LocationEvent location) {
		if (location != null && location.hasLocation()) {
			client.onLocationEvent(location);
		}
		else {
			logger.errorFormat(
					"[OneShotLbsProviderClient][processLocation] cannot retrieve location in [%d] second", timeoutSeconds); //$NON-NLS-1$
		}
	}

	public void start(final long locationTimeoutMs) {
		location = null;
		// Example: a 60000 ms timeout fires the timer after 50000 ms.
		timeoutSeconds = locationTimeoutMs - LEAD_TIME_MS;
		timer = new Timer("gps-loc-" + System.currentTimeMillis());
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				lbsProvider.stop();
				processLocation(location);
				timer.cancel();
			}
		}, timeoutSeconds);
		lbsProvider.start(this);
	}

	public void stop() {
		if (lbsProvider != null) {
			lbsProvider.stop();
		}
		if (timer != null) {
			timer.cancel();
		}
	}
}
