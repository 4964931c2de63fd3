/*
 * Takes intents on the IntentService worker thread; each intent wraps an original broadcast under
 * the broadcast_message extra, and the wrapped intent is forwarded over the MessageBus. The
 * wrapped intent's action selects the message id from SYSTEM_BROADCASTS_MAPPING. An intent with no
 * wrapped intent, or with an unmapped action, is logged and dropped. Dependencies are injected
 * from BaseApplication's static injector on every intent, so the application state must already
 * exist.
 */
package net.quaritor.mobicontrol;

import android.app.IntentService;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;

public class BroadcastService extends IntentService {

    /**
     * This action maps to itself as the message id, and it is the only one left out of the info
     * log.
     */
    public static final String SIG_STR = "android.intent.action.SIG_STR";

    // Map intent actions to appropriate message handler
    private static final Map<String, String> SYSTEM_BROADCASTS_MAPPING = new HashMap<String, String>() {
        {
            // Example: a wrapped intent with action ACTION_BOOT_COMPLETED is sent with the message
            // id ending in BOOT_COMPLETE.
            put(Intent.ACTION_BOOT_COMPLETED, "net.quaritor.mobicontrol.BroadcastReceiver.BOOT_COMPLETE");
            put(Intent.ACTION_MEDIA_MOUNTED, "net.quaritor.mobicontrol.BroadcastReceiver.MEDIA_MOUNTED");
            put(Intent.ACTION_MEDIA_UNMOUNTED, "net.quaritor.mobicontrol.BroadcastReceiver.MEDIA_UNMOUNTED");
            put(Intent.ACTION_MEDIA_SCANNER_FINISHED, "net.quaritor.mobicontrol.BroadcastReceiver.MEDIA_SCAN_COMPLETED");
            put(ConnectivityManager.CONNECTIVITY_ACTION, "net.quaritor.mobicontrol.BroadcastReceiver.NETWORK_CHANGED");
            put(WifiManager.RSSI_CHANGED_ACTION, "net.quaritor.mobicontrol.BroadcastReceiver.NETWORK_RSSI_CHANGED");
            // The replaced and added actions share one message id, so handlers cannot tell them
            // apart by id alone.
            put(Intent.ACTION_PACKAGE_REPLACED, "net.quaritor.mobicontrol.BroadcastReceiver.PACKAGE_INSTALLED");
            put(Intent.ACTION_PACKAGE_ADDED, "net.quaritor.mobicontrol.BroadcastReceiver.PACKAGE_INSTALLED");
            put(Intent.ACTION_PACKAGE_REMOVED, "Messages.Destinations.BROADCAST_PACKAGE_UNINSTALLED");
            put(Intent.ACTION_USER_PRESENT, "net.quaritor.mobicontrol.BroadcastReceiver.USER_PRESENT");
            put(WifiManager.WIFI_STATE_CHANGED_ACTION, "net.quaritor.mobicontrol.BroadcastReceiver.WIFI_STATE_CHANGED_ACTION");
            put(SIG_STR, SIG_STR);
        }
    };

    /**
     * Extra key under which the incoming intent carries the wrapped broadcast. The same key is
     * reused in the outgoing Bundle.
     */
    public static final String DATA_INTENT = "broadcast_message";
    public static final String DATA_CLASS_NAME = "className";

    /**
     * Filled by injectMembers in onHandleIntent, not at construction, so it is null until the
     * first intent arrives.
     */
    @Inject
    private MessageBus messageBus;

    @Inject
    private Logger logger;

    /** Creates an IntentService with a default name for the worker thread. */
    public BroadcastService() {
        // Name given to the IntentService worker thread.
        super("Processing service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Injection runs again for every intent. It fails through assertState if BaseApplication
        // has not created its state yet.
        BaseApplication.getInjector()
                .injectMembers(this);

        Intent contextIntent = intent.getParcelableExtra(DATA_INTENT);

        if (contextIntent == null) {
            logger.warningFormat("[BroadcastService][onHandleIntent] - Skipping intent: %s", intent);
            return;
        }

        final String action = contextIntent.getAction();
        // A wrapped intent with a null action also ends up here, because HashMap.get(null) returns
        // null when no null key is stored.
        String messageId = SYSTEM_BROADCASTS_MAPPING.get(action);
        if (messageId == null) {
            logger.errorFormat("[BroadcastService][onHandleIntent] - action [%s] doesn't have appropriate processor mapping. Intent[%s] ContextIntent[%s]", action,
                    intent, contextIntent);
            return;
        }
        // Signal-strength intents are still forwarded, only without this info log line.
        if (!contextIntent.getAction()
                .equals(SIG_STR)) {
            logger.infoFormat("[BroadcastService] Broadcast message received [%s] ContextIntent[%s]", contextIntent.getAction(), contextIntent);
        }

        // We have send whole Intent inside message.
        Bundle data = new Bundle();
        data.putParcelable(DATA_INTENT, contextIntent);
        // The whole wrapped intent travels in the message's Bundle, and null is passed as the
        // second argument to Message.create.
        messageBus.sendMessage(Message.create(messageId, null, data));
    }
}
