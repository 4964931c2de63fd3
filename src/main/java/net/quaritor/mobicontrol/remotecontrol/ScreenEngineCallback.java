package net.quaritor.mobicontrol.remotecontrol;

import android.app.Instrumentation;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * Injects input received from the remote side into the device.
 */
@Singleton
public class ScreenEngineCallback {
    private final Logger logger;
    private InputEvent lastInput;
    private int inputCount;

    @Inject
    public ScreenEngineCallback(final Logger logger) {
        this.logger = logger;
    }

    public void setInputHandler(final InputEvent event) {
        synchronized (this) {
            lastInput = event;
            inputCount++;
        }
        try {
            final Instrumentation instrumentation = new Instrumentation();
            if (event instanceof KeyEvent) {
                instrumentation.sendKeySync((KeyEvent) event);
            } else if (event instanceof MotionEvent) {
                instrumentation.sendPointerSync((MotionEvent) event);
            }
        } catch (RuntimeException e) {
            logger.error("[ScreenEngineCallback][setInputHandler] input injection failed", e);
        }
    }

    public synchronized InputEvent getLastInput() {
        return lastInput;
    }

    public synchronized int getInputCount() {
        return inputCount;
    }
}
