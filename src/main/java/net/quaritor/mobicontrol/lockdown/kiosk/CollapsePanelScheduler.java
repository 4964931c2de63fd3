/*
 * Calls the injected LockdownCallback's onComplete on a Timer, once at once and then every 100 ms,
 * between start and stop. start first makes one probe call on the caller's thread and gives up if
 * that throws, so the repeating task only runs where a call has succeeded once. Both methods are
 * synchronized on the instance, so the timer field is either null or the one running timer.
 */
package net.quaritor.mobicontrol.lockdown.kiosk;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Timer;
import java.util.TimerTask;

import net.quaritor.mobicontrol.lockdown.LockdownCallback;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * The class is responsible for collapsing notification panel.
 * The approach of this class is to use timer which poll device's service to close notification panel.
 */

public class CollapsePanelScheduler {

    private static final int POLL_INTERVAL_MS = 100;

    final LockdownCallback panelController;
    private final Provider<Timer> timerProvider;
    private final Logger logger;

    private Timer timer;

    @Inject
    public CollapsePanelScheduler(LockdownCallback panelController, Provider<Timer> timerProvider, Logger logger) {
        this.panelController = panelController;
        this.timerProvider = timerProvider;
        this.logger = logger;
    }

    public synchronized void start() {
        if (timer != null) {
            logger.debug("Collapse notification panel service already running - leaving");
            return;
        }

        if (!checkSupported()) {
            return;
        }

        // A fresh Timer comes from the provider on each start because a cancelled java.util.Timer
        // cannot schedule new tasks.
        timer = timerProvider.get();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                panelController.onComplete();
            }
        }, 0, POLL_INTERVAL_MS);

        logger.debug("Collapse notification panel service started");
    }

    private boolean checkSupported() {
        boolean collapsePanelSupported = true;
        try {
            panelController.onComplete();
        } catch (Exception e) {
            logger.error("Collapse notification panel service cannot run on this device", e);
            collapsePanelSupported = false;
        }

        return collapsePanelSupported;
    }

    /**
     * Calling stop when nothing runs only logs, and after it start may run again.
     */
    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        logger.debug("Collapse notification panel service stopped");
    }

}
