/*
 * Android service that keeps the agent's server connection up. onCreate starts a single-thread
 * executor and queues onCreateAsync, which injects the fields, registers the service as a
 * connection listener, connects when the agent is registered and the schedule allows, announces
 * startup and restores foreground mode. Intents from onStartCommand are queued on the same
 * executor, parsed into a ServiceCommand and dispatched by processServiceCommand, which also runs
 * from the retry Handler. Reconnection works through the reconnectionScheduled flag and a delayed
 * Handler message: onDisconnected reconnects at once when the flag is set and otherwise schedules
 * a retry.
 */
package net.quaritor.mobicontrol;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import net.quaritor.a.comm.CommunicationManager;
import net.quaritor.a.comm.ConnectionListener;
import net.quaritor.deployment.ConnectionSettings;
import net.quaritor.schedule.connection.ConnectionScheduleManager;
import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.DeliveryStrategies;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.network.NetworkInfo2;
import net.quaritor.mobicontrol.pipeline.Pipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.resources2.DrawableIds;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.servicecontroller.ServiceCommand;
import net.quaritor.mobicontrol.tnc.TcStatus;
import net.quaritor.mobicontrol.tnc.TcStore;

/**
 * The main service implementation.
 */
public class MobiControlService extends Service implements ConnectionListener {

    /**
     * Preference file and key that persist whether the service runs in the foreground;
     * makeForeground and makeBackground write it and onCreateAsync reads it back on the next
     * start.
     */
    public static final String PREF_FOREGROUND_MODE = "ForegroundMode";
    public static final String SERVICE_PREFERENCES = "Service";
    /**
     * Shared by startForeground and notify so both post to the same notification slot.
     */
    private static final int FOREGROUND_SERVICE_ID = -559079763;

    /**
     * Single-thread executor created in onCreate; tasks run in submission order, so onCreateAsync
     * finishes before any queued intent or onDestroy work.
     */
    private Executor executor;

    /**
     * Built on the thread that constructs the service, Android's main thread. Any message it
     * receives triggers CONNECT_SILENT; only what 0 is ever sent, as the delayed retry from
     * onDisconnected, and removeMessages(0) cancels a pending retry.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message msg) {
            processServiceCommand(ServiceCommand.CONNECT_SILENT);
            return true;
        }
    });

    @Inject
    private CommunicationManager communicationManager;
    @Inject
    private AgentManager agentManager;
    @Inject
    private NetworkInfo2 defaultNetworkInfo;
    @Inject
    private TcStore tcStorage;
    @Inject
    private ConnectionScheduleManager connectionManager;
    @Inject
    private ConnectionSettings connectionSettings;
    @Inject
    private Logger logger;
    @Inject
    MessageBus messageBus;
    @Inject
    private Pipeline executionPipeline;

    /**
     * Set by reconnect just before it disconnects and cleared whenever a connection starts;
     * onDisconnected reads it to choose an immediate reconnect over a delayed retry. Volatile
     * because it is written and read from the executor and Handler threads.
     */
    private volatile boolean reconnectionScheduled;

    @Override
    public void onCreate() {
        super.onCreate();
        executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                onCreateAsync();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Queued on the single-thread executor so it runs after onCreateAsync, once injection has
        // set these fields.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                logger.debug("[MobiControlService][onDestroy] - begin");
                communicationManager.disconnect();
                communicationManager.removeListener(MobiControlService.this);
                logger.debug("[MobiControlService][onDestroy] - end");
            }
        });
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        super.onStartCommand(intent, flags, startId);

        // Work leaves the caller's thread and runs on the executor after onCreateAsync; a null
        // intent, which START_STICKY restarts deliver, is skipped.
        if (intent != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    onHandleIntent(intent);
                }
            });
        }

        return START_STICKY;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // A plain Binder with no interface: binding clients get a connection but no methods to
        // call.
        return new Binder();
    }

    /**
     * Called during onCreate().
     */
    final void onCreateAsync() {
        // Must run first: every injected field used below is null until this call.
        BaseApplication.getInjector().injectMembers(this);
        logger.debugFormat("[%s][onCreateAsync] - begin", getClass());
        // Registered before connecting so the first connection's disconnect callback already
        // reaches onDisconnected.
        communicationManager.addListener(this);

        checkConnectionSettingsAndConnectIfPossible();

        messageBus.sendAction("net.quaritor.mobicontrol.service.startup");

        // Restores the mode saved by makeForeground or makeBackground; false when nothing was ever
        // stored.
        if (isForegroundModeRequired()) {
            makeForeground();
        }
        logger.debugFormat("[%s][onCreateAsync] - end", getClass());
    }

    /**
     * Checks connection settings and starts connection if settings are correct.
     */
    private void checkConnectionSettingsAndConnectIfPossible() {
        // validateConnectionSettings may import setup settings as a side effect; shouldConnect is
        // asked only once the agent is registered.
        if (validateConnectionSettings() && connectionManager.shouldConnect()) {
            startConnectionSilently();
        }
    }

    /**
     * Called for each intent received in onStartCommand().
     *
     * @param intent the received intent containing the command
     */
    final void onHandleIntent(final Intent intent) {
        // The command name travels in the params extra; a name that ServiceCommand.forName does
        // not recognise is only logged.
        final String command = intent.getStringExtra("params");

        final Optional<ServiceCommand> serviceCommand = ServiceCommand.forName(command);

        if (serviceCommand.isPresent()) {
            processServiceCommand(serviceCommand.get());
        } else {
            logger.warningFormat("[%s][onHandleIntent] - unsupported service command %s", getClass().getSimpleName(), command);
        }
    }

    /**
     * This method processes service commands.
     *
     * @param serviceCommand service command to process
     */
    final synchronized void processServiceCommand(final ServiceCommand serviceCommand) {
        // Synchronized on the service because it is reached from the executor thread, from the
        // Handler's thread and from onDisconnected, which already holds the same monitor and
        // re-enters it.
        logger.debugFormat("[%s][processServiceCommand] - begin - %s", getClass().getSimpleName(), serviceCommand);
        switch (serviceCommand) {
            case CHECK_SETTINGS_AND_CONNECT:
                checkConnectionSettingsAndConnectIfPossible();
                break;

            case CONNECT_SILENT:
                startConnectionSilently();
                break;
            case DISCONNECT_SILENT:
                killConnectionAndSchedule();
                break;
            case DISCONNECT:
                communicationManager.disconnect();
                break;
            case RECONNECT:
                reconnect();
                break;
            case SEND_DEVICEINFO:
                pushDeviceInfo();
                break;

            case SETTINGS_REQUIRED:
                releaseConnectionAndSetWelcomeScreen();
                break;

            case LOAD_CONFIG:
                updateConfiguration();
                break;

            case UNENROLL_AGENT:
                disconnectAndWipe();
                break;

            case SET_FOREGROUND:
                makeForeground();
                break;

            case SET_BACKGROUND:
                makeBackground();
                break;
            // Reached by any ServiceCommand without a case above; it only logs an error.
            default:
                logger.errorFormat("[%s][processServiceCommand] - unsupported service command: %s", getClass(), serviceCommand);
                break;
        }
    }

    private void reconnect() {
        // When already disconnected there is no callback to wait for, so it connects straight
        // away. Otherwise the flag is set before disconnecting so onDisconnected sees it and sends
        // CONNECT_SILENT instead of a delayed retry.
        if (communicationManager.isDisconnected()) {
            startConnectionSilently();
        } else {
            scheduleReconnection();
            communicationManager.disconnect();
        }
    }

    /**
     * This method initializes the connection.
     */
    private void startConnection() {
        // Clearing the flag here means a later, unrelated disconnect takes the delayed-retry path.
        reconnectionScheduled = false;
        logger.debug("[MobiControlService][startConnection] Connecting");
        communicationManager.connect();
    }

    /**
     * Validates whether the agent is configured, loading external settings if it is not.
     *
     * @return True if agent is configured.
     */
    private synchronized boolean validateConnectionSettings() {
        logger.debug("[MobiControlService][validateConnectionSettings] - begin");

        if (!agentManager.isRegistered()) {
            logger.debug("[MobiControlService][validateConnectionSettings] - agent is not configured - loading external settings");
            agentManager.importSetupSettings();
        }

        // Checked again because importSetupSettings may have registered the agent; false if it is
        // still unregistered.
        final boolean configured = agentManager.isRegistered();

        logger.debugFormat("[MobiControlService][validateConnectionSettings] - end - configured? %s", configured);
        return configured;
    }

    private void scheduleReconnection() {
        logger.debug("[MobiControlService][scheduleReconnection] Scheduling reconnection");
        reconnectionScheduled = true;
    }

    /**
     * Asks for the device info to be sent.
     */
    private void pushDeviceInfo() {
        messageBus.send(Message2.create("net.quaritor.mobicontrol.SEND_DEVICE_INFO"));
    }

    /**
     * Disconnecting and Unenrolling the agent from server.
     */
    private void disconnectAndWipe() {
        //we disable reconnect so that this disconnect is not treated as a lost connection.
        connectionSettings.setReconnectDisabled(true);
        communicationManager.disconnect();

        //delays the message delivery.. Async
        messageBus.deliverWithStrategy(Message2.create("net.quaritor.mobicontrol.agentWipe"), DeliveryStrategies.asynchronous());

        // Posted through the execution pipeline after the wipe message has been handed to the bus,
        // again with asynchronous delivery.
        executionPipeline.execute(new SimpleTask<Object, Throwable>() {
            @Override
            protected void executeInternal() {
                //delays the message delivery.. Async
                messageBus.deliverWithStrategy(Message2.create("net.sotimobicontrol.ui.RESTART"), DeliveryStrategies.asynchronous());
            }
        });
    }

    final void displayWelcomeScreen() {
        final Intent activity = new Intent(Intent.ACTION_MAIN);
        activity.addCategory(Intent.CATEGORY_LAUNCHER);
        activity.setPackage(getPackageName());
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service context,
        // not an activity; REORDER_TO_FRONT brings an existing instance forward instead of
        // stacking another.
        activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(activity);
    }

    private void releaseConnectionAndSetWelcomeScreen() {
        //Release connection, cancel scheduled task, launches activity.
        killConnectionAndSchedule();

        // The welcome screen is launched from the pipeline after the connection is released and
        // any pending retry removed.
        executionPipeline.execute(new SimpleTask<Object, Throwable>() {
            @Override
            protected void executeInternal() {
                displayWelcomeScreen();
            }
        });
    }

    private void updateConfiguration() {
        //just disconnect if the connection manager asks for it.
        if (connectionManager.shouldDisconnect()) {
            // The disconnect goes through the message bus as a DISCONNECT command rather than a
            // direct call.
            messageBus.deliver(ServiceCommand.DISCONNECT.asMessage());
        }
    }

    private void killConnectionAndSchedule() {
        communicationManager.disconnect();
        // Drops a retry already queued by onDisconnected so it cannot reconnect right after this
        // disconnect.
        handler.removeMessages(0);
    }

    /**
     * Start connection without warning the user.
     */
    private synchronized void startConnectionSilently() {
        reconnectionScheduled = false;
        checkAndStartConnection();
    }

    /**
     * Check if network is available and start the connection if it is.
     */
    private synchronized void checkAndStartConnection() {
        if (defaultNetworkInfo.isNetworkConnected()) {
            // Any queued retry is removed before connecting so it does not start a second
            // connection later. Without network no retry is scheduled here; only a bus action
            // announces it.
            handler.removeMessages(0);
            logger.debug("[MobiControlService][checkAndStartConnection] Starting connection");
            startConnection();
        } else {
            logger.warning("[MobiControlService][checkAndStartConnection] - no network connectivity");
            messageBus.deliverAction("net.quaritor.mobicontrol.SERVICE_NO_NETWORK_CONNECTION");
        }
    }

    /**
     * No action on connect or while disconnecting; only onDisconnected drives reconnection.
     */
    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnecting() {
    }

    @Override
    public synchronized void onDisconnected() {
        // Disabled reconnect, as set by disconnectAndWipe, suppresses both paths. Example:
        // reconnect() on a live connection sets the flag, so this callback sends CONNECT_SILENT at
        // once; a plain lost connection with shouldConnect true and the first enrollment terms not
        // rejected instead posts message 0 after getRetryDelay milliseconds, and the Handler then
        // sends CONNECT_SILENT.
        if (!connectionSettings.isReconnectDisabled()) {
            if (reconnectionScheduled) {
                logger.debug("[MobiControlService][onDisconnected] Reconnection is scheduled - connecting");
                processServiceCommand(ServiceCommand.CONNECT_SILENT);
            } else {
                if (connectionManager.shouldConnect() && tcStorage.getAgentState() != TcStatus.FIRST_ENROLLMENT_TC_REJECTED) {
                    // Retry connection after a certain delay
                    handler.sendEmptyMessageDelayed(0, connectionSettings.getRetryDelay());
                }
            }
        }
    }

    private void storeForegroundMode(final boolean isForeground) {
        final SharedPreferences preferences = getSharedPreferences(SERVICE_PREFERENCES, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREF_FOREGROUND_MODE, isForeground);
        // commit writes synchronously; its boolean result is ignored.
        editor.commit();
    }

    private boolean isForegroundModeRequired() {
        final SharedPreferences preferences = getSharedPreferences(SERVICE_PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getBoolean(PREF_FOREGROUND_MODE, false);
    }

    @SuppressWarnings({"deprecation", "MagicNumber"})
    private void makeForeground() {
        final Notification notification = createServiceNotification();
        // startForeground promotes the service, notify re-posts the same notification under the
        // same id, and the mode is stored so a restarted service comes back in the foreground.
        startForeground(FOREGROUND_SERVICE_ID, notification);
        final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(FOREGROUND_SERVICE_ID, notification);
        storeForegroundMode(true);
    }

    private void makeBackground() {
        // true also removes the ongoing notification; storing false keeps the next start in the
        // background.
        stopForeground(true);
        storeForegroundMode(false);
    }

    @SuppressWarnings({"deprecation", "MagicNumber"})
    private Notification createServiceNotification() {
        final Notification notification = new Notification(DrawableIds.ic_notification, getString(StringResourceIds.app_name), 0L);

        // Ongoing, no-clear and foreground-service flags keep the user from dismissing the
        // notification while the service is in the foreground.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_FOREGROUND_SERVICE;

        final PendingIntent pendingClickIntent = createStartIntent();

        notification.setLatestEventInfo(this, getString(StringResourceIds.app_name), getString(StringResourceIds.service_foreground), pendingClickIntent);
        // Vibration pattern alternates off and on durations in milliseconds: wait 0, vibrate 100,
        // pause 50.
        notification.vibrate = new long[]{0, 100, 50};

        return notification;
    }

    private PendingIntent createStartIntent() {
        Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
        notificationIntent.setPackage(getPackageName());

        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching PendingIntent and updates it
        // rather than creating another each time.
        return PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
