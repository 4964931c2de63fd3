package net.quaritor.mobicontrol.startup2;

/**
 * Convenience class to coalesce the set of activities that {@linkplain StartupController}
 * performs and invoke a {@linkplain StartupListener} at the appropriate time.
 */
final class StartupCoordinator {

	final StartupController controller;
	final StartupListener listener;
	/**
	 * Both flags must be set before onReady fires. They are set but never reset.
	 */
	private boolean phaseOneDone;
	private boolean phaseTwoDone;

	StartupCoordinator(final StartupController controller,
					   final StartupListener listener) {
		this.controller = controller;
		this.listener = listener;
	}

	/**
	 * Marks the first phase as being complete.
	 */
	public synchronized void completePhaseOne() {
        phaseOneDone = true;
		// These methods are synchronized so the two flags are read consistently when phases
		// complete on different threads.
		notifyIfReady();
	}

	/**
	 * Marks the second phase as being complete.
	 */
	public synchronized void completePhaseTwo() {
        phaseTwoDone = true;
		notifyIfReady();
	}

	/**
	 * Convenience method to mark phase one as being complete.
	 */
	public void completePhaseOneOnly() {
		completePhaseOne();
	}

	/**
	 * Convenience method to mark first phase and second phase as
	 * being completed.
	 */
	public void completeBoth() {
		completePhaseOne();
		completePhaseTwo();
	}

	private void notifyIfReady() {
        if (phaseOneDone && phaseTwoDone) {
            // onReady is posted to the UI thread. Any completion call after both phases are done
            // posts it again.
            controller.activity.runOnUiThread(new Runnable() {
                public void run() {
                    listener.onReady();
                }
            });
        }
	}
}
