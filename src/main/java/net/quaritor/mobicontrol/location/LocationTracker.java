/*
 * Collects location events from an LbsProvider and forwards the newest fix to a location client at
 * a fixed rate for a bounded time. start stops any earlier run, clamps the period and fix
 * interval, schedules a Timer task, then starts the provider with this tracker as listener.
 * onLocationEvent only stores the event, and the timer task dispatches it. Once the period has
 * elapsed, the task calls finish, which stops the provider and the timer and releases the client.
 */
package net.quaritor.mobicontrol.location;

import java.util.Timer;
import java.util.TimerTask;

public class LocationTracker implements LocationEventListener {
	private final LbsProvider lbsProvider;
	final protected static long MAX_INTERVAL_MS = 60 * 60 * 1000;
	private Timer timer;
	private final AbstractLocationClient locationClient;

	volatile LocationEvent lastLocation;

	public LocationTracker(final LbsProvider lbsProvider,
			final AbstractLocationClient locationClient) {
		this.locationClient = locationClient;
		this.lbsProvider = lbsProvider;
	}

	@Override
	public void onLocationEvent(final LocationEvent loc) {
		lastLocation = loc;
	}

	final void dispatchLocation(LocationEvent loc) {
		if (loc.hasLocation()) {
			locationClient.onLocationEvent(loc);
		}
	}

	public synchronized void stop() {
		lbsProvider.stop();
		if (timer != null) {
			timer.cancel();
		}
	}

	public synchronized void start(long locationUpdatePeriodMs, long fixTtlMs) {
		stop();
		// Example: a period of 0 or of two hours becomes one hour.
		if (locationUpdatePeriodMs > MAX_INTERVAL_MS || locationUpdatePeriodMs <= 0) {
			locationUpdatePeriodMs = MAX_INTERVAL_MS;
		}
		if (locationUpdatePeriodMs <= fixTtlMs) {
			fixTtlMs = locationUpdatePeriodMs;
		}

		final long intervalMs = locationUpdatePeriodMs;
		final long startTime = System.currentTimeMillis();

		timer = new Timer("gps-tr-" + System.currentTimeMillis());
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (lastLocation != null) {
					dispatchLocation(lastLocation);
					// Clearing after dispatch sends each stored fix at most once, so ticks with no
					// new event send nothing.
					lastLocation = null;
				}
				if ((System.currentTimeMillis() - startTime) > intervalMs) {
					finish();
				}
			}
		}, fixTtlMs, fixTtlMs);

		lbsProvider.start(this);
	}

	final void finish() {
		stop();
		locationClient.release();
	}
}
