package net.quaritor.mobicontrol.shield.scan;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.obdator.engine.Scanner;
import com.obdator.engine.ScannerListener;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * Scan manager works with engine and start by schedule or straight from remote controls command.
 */
public class ScanManager {
    private final Context context;
    private final Provider<ScannerListener> listenerProvider;
    private final Logger logger;

    @Inject
    public ScanManager(final Context context, final Provider<ScannerListener> listenerProvider, final Logger logger) {
        this.context = context;
        this.listenerProvider = listenerProvider;
        this.logger = logger;
    }

    /**
     * Start scan with WebRoot scanner and notify the listener.
     */
    public void scan() {
        logger.debug("[ScanManager][scan] - begin");
        // A fresh listener is taken from the provider on every scan, so no listener state carries
        // over between scans.
        Scanner.startScan(context, listenerProvider.get());
        logger.debug("[ScanManager][scan] - end");
    }
}
