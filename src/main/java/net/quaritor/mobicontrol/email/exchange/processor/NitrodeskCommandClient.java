/*
 * Sends a command to the NitroDesk client service on a background thread and can wait for its
 * broadcast reply. send asks the service to register the client, checkConnection then waits up to
 * 15 seconds for MCNitroDeskClientService to report a connection, and executeCommand runs last.
 * executeCommand runs the CompletionCallback after the reply receiver is registered, then blocks
 * up to 10 seconds for a ServiceResponse. Both waits block on objects held by the service
 * (internalReceiver and responseLock), so whatever notifies those objects ends the waits early.
 */
package net.quaritor.mobicontrol.email.exchange.processor;

import android.content.Context;
import android.content.IntentFilter;

import com.garravel.android.aidl.MCNitroDeskClientService;
import com.garravel.android.aidl.ServiceResponse;

import org.jetbrains.annotations.Nullable;

class NitrodeskCommandClient {

    /**
     * Upper bound on how long executeCommand blocks for a reply broadcast before reporting a -1
     * response.
     */
    private static final int RESPONSE_TIMEOUT_MS = 10 * 1000;
    /**
     * Total time checkConnection spends waiting for the client service to connect, across all
     * wake-ups.
     */
    private static final int CONNECTION_TIMEOUT_MS = 15 * 1000;
    final NitrodeskExchangeProcessorService service;

    NitrodeskCommandClient(final NitrodeskExchangeProcessorService service) {
        this.service = service;
    }

    /**
     * Runs on the thread started by send. With no response callback, only the completion callback
     * runs and nothing is awaited. Otherwise onResponse always receives a non-null
     * ServiceResponse.
     */
    final void executeCommand(final Context context, final ServiceResponseCallback responseCallback, final CompletionCallback completionCallback) {
        if (responseCallback == null) {
            completionCallback.onComplete();
        } else {
            // The receiver is registered before onComplete runs, so it is already listening for
            // the reply broadcast while the callback executes.
            context.registerReceiver(service.internalReceiver, new IntentFilter("net.quaritor.mobicontrol.nitrodesk.command"));
            completionCallback.onComplete();
            synchronized (service.internalReceiver) {
                try {
                    // Returns after 10 seconds, or sooner if the receiver's monitor is notified;
                    // an interrupt is only logged, and the code goes on to read whatever params
                    // the receiver holds.
                    service.internalReceiver.wait(RESPONSE_TIMEOUT_MS);
                } catch (InterruptedException e) {
                    service.getLogger().errorFormat("[%s][getResponse] Interrupted", getClass().getSimpleName(), e);
                } finally {
                    try {
                        // Unregistering in finally keeps the receiver from staying registered
                        // after a timeout or interrupt; a failure here is logged, not thrown.
                        context.unregisterReceiver(service.internalReceiver);
                    } catch (Exception e) {
                        service.getLogger().errorFormat("[%s][getResponse] Exception:unregisterReceiver(resultReceiver):%s", getClass().getSimpleName(), e.getMessage());
                    }
                }
            }
            ServiceResponse params = service.internalReceiver.getParams();
            if (params == null) {
                service.getLogger().warning("MDM Agent command response : " + null);
                // A timeout or missing reply reaches the callback as code -1 with an empty
                // message.
                params = new ServiceResponse(-1, "");
            }
            responseCallback.onResponse(params);
        }
    }

    /**
     * Returns at once, and the work runs on a new thread named "nitro". If registerClient or the
     * connection check fails, only a log entry is written and neither callback is invoked.
     */
    void send(final CompletionCallback completionCallback, @Nullable final ServiceResponseCallback responseCallback) {
        if (!service.registerClient()) {
            service.getLogger().warningFormat("[%s][send] Service is not available. Install application", getClass().getSimpleName());
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (checkConnection()) {
                        executeCommand(service.context, responseCallback, completionCallback);
                    } else {
                        service.getLogger().errorFormat("unable to connect to nitrodesk client. skip...");
                    }
                }
            }, "nitro").start();
        }
    }

    /**
     * Returns immediately if already connected. Otherwise it listens for the service broadcast and
     * waits on responseLock, rechecking isConnected after each wake-up. It stops once connected,
     * once the 15 second budget is used up, or on interrupt.
     */
    protected boolean checkConnection() {
        boolean result = MCNitroDeskClientService.isConnected();
        if (!result) {
            try {
                service.context.registerReceiver(service.protectedReceiver, new IntentFilter("net.quaritor.mobicontrol.NITRODESK_SERVICE"));
                final long startTime = System.currentTimeMillis();
                synchronized (service.responseLock) {
                    int timeout = CONNECTION_TIMEOUT_MS;
                    do {
                        result = MCNitroDeskClientService.isConnected();
                        if (!result) {
                            try {
                                service.responseLock.wait(timeout);
                                result = MCNitroDeskClientService.isConnected();
                                // Remaining budget is 15000 minus elapsed; for example, waking
                                // after 4000 ms leaves 11000 for the next wait. The loop's timeout
                                // > 0 test stops wait being called with 0, which would wait
                                // without limit, or with a negative value, which throws.
                                timeout = (int) ((long) CONNECTION_TIMEOUT_MS - (System.currentTimeMillis() - startTime));
                            } catch (InterruptedException e) {
                                service.getLogger().errorFormat("[%s][checkConnection] Exception: %s", getClass().getSimpleName(), e.getMessage());
                                break;
                            }
                        }
                    } while (!result && timeout > 0);
                }
            } finally {
                try {
                    // Reached only after registration, and runs even after an interrupt, so the
                    // receiver is always unregistered again.
                    service.context.unregisterReceiver(service.protectedReceiver);
                } catch (Exception ex) {
                    service.getLogger().errorFormat("[%s][checkConnection] Exception:unregisterReceiver(uiReceiver) %s", getClass().getSimpleName(), ex.getMessage());
                }
            }
        }
        return result;
    }

}
