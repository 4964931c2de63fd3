package net.quaritor.mobicontrol.remotecontrol;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;

import com.google.inject.Inject;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import net.quaritor.comm.EventType;
import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.agent.AgentVersion;
import net.quaritor.mobicontrol.annotation.Setting;
import net.quaritor.mobicontrol.appcontrol.ActivityManagerException;
import net.quaritor.mobicontrol.appcontrol.ProcessManager;
import net.quaritor.mobicontrol.appcontrol.appinfo.RunningApplicationDetails;
import net.quaritor.mobicontrol.appcontrol.appinfo.RunningApplicationInfo;
import net.quaritor.mobicontrol.appcontrol.appinfo.RunningProcessDetailsInfo;
import net.quaritor.mobicontrol.appcontrol.appinfo.RunningProcessInfo;
import net.quaritor.mobicontrol.deviceinfo.VariableProcessor;
import net.quaritor.mobicontrol.device.DeviceActionScheduler;
import net.quaritor.mobicontrol.device.DeviceController;
import net.quaritor.mobicontrol.dsmessage.DsMessage;
import net.quaritor.mobicontrol.dsmessage.MessageLevel;
import net.quaritor.mobicontrol.deviceinfo2.HardwareInfo;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageBusException;
import net.quaritor.mobicontrol.remotecontrol.filesystem.FileSystemRemoteControlHandler;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.script.CommandExecutor;
import net.quaritor.mobicontrol.script.CommandParser;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;
import net.quaritor.mobicontrol.util.DeviceInfo;
import net.quaritor.mobicontrol.util.KeyValueStore;
import net.quaritor.pocket.AamCommand;
import net.quaritor.pocket.DisplayInfo;
import net.quaritor.pocket.PocketChallenge;
import net.quaritor.pocket.PocketResultCodes;
import net.quaritor.pocket.PocketSession;

/**
 * Handles the remote control commands received over a session.
 */
@Setting(name = "android.permission.VIBRATE", type = Vibrator.class)
public class RemoteControlCmdEngine implements Runnable {
    public static final int VIBRATE_DURATION_MS = 250;
    private static final int NO_COMMAND = 0xFF;

    private static final int STATE_IDLE = 1, STATE_ACTIVE = 2, STATE_CONNECTED = 4;

    private static final int OP_STATE_NONE = 0, OP_STATE_ONE = 1, OP_STATE_TWO = 2, OP_STATE_THREE = 3;

    private static final int LOGIN_REQUEST_CODE = 101;

    private static final long WAKELOCK_TIMEOUT_MS = 15 * 1000;

    private static final int FLAG_EIGHT = 8, FLAG_SIXTEEN = 16, SCREEN_FLAG_A = 4, SCREEN_FLAG_B = 12;

    private static final int PROTOCOL_MASK = 239;
    private static final int PROTOCOL_VERSION_TAG = 2112; // 0x840

    public static final SettingsKey OPT_PASSWORD_FLAG = SettingsKey.parse("opts-pswd-flag");
    public static final SettingsKey OPT_PASSWORD_STRING = SettingsKey.parse("opts-pswd-str");
    public static final SettingsKey OPT_WIFI_FLAG = SettingsKey.parse("opts-conn-wifi-flag");
    public static final SettingsKey OPT_WIFI_USER_ACCEPT_FLAG = SettingsKey.parse("opts-conn-wifi-usr-accept-flag");

    @Inject
    private VariableProcessor variableProcessor;
    @Inject
    private FileSystemRemoteControlHandler remoteCommandHandler;

    private final PocketSession dataChannel;
    private final OrientationProvider stateProvider;
    private EngineLifecycle listener;
    private final MouseEventData statusBuilder;
    private int state = OP_STATE_NONE;

    @Inject
    private Context context;
    @Inject
    private Handler handler;
    @Inject
    private SettingsStorage optionStore;
    @Inject
    private Logger logger;
    @Inject
    private DeviceController deviceController;
    @Inject
    private HardwareInfo hardwareInfo;
    @Inject
    private ScreenEngineCallback outputSender;

    @Inject
    private ProcessManager processManager;

    @Inject
    private DeviceInfoReporter screenDataSource;

    @Inject
    private AgentVersion displayInfo;

    @Inject
    private MessageBus dsMessageSender;

    @Inject
    private DeviceActionScheduler powerController;

    @Inject
    @RemoteControlBinding
    private CommandExecutor commandExecutor;

    public static final int MILLIS_PER_SECOND = 1000;
    private static final int SCREEN_FLAG_C = 4;
    public static final int CONN_FLAG_SOFT = 4;
    public static final int CONN_FLAG_HARD = 8;
    public static final int WAKE_DELAY_SECONDS = 12;
    public static final int RESULT_FLAG_TWO = 2;
    public static final int RESULT_FLAG_FOUR = 4;
    public static final int RESULT_FLAG_EIGHT = 8;

    public static final int RESULT_FLAG_SIXTEEN = 16;
    public static final int RESULT_FLAG_THIRTYTWO = 32;

    private final DisplayInfo display = new DisplayInfo();

    private final KeyEventData keyEventData = new KeyEventData();
    private PocketResultCodes sessionListener;
    private Thread commandThread;
    private boolean running;
    ClipboardSync clipboardSync;

    public RemoteControlCmdEngine(final PocketSession session, final OrientationProvider stateProvider) {
        BaseApplication.getInjector().injectMembers(this);

        this.dataChannel = session;
        this.stateProvider = stateProvider;
        statusBuilder = new MouseEventData(display);

        handler.post(new Runnable() {
            @Override
            public void run() {
                clipboardSync = new ClipboardSync();
            }
        });

        state = OP_STATE_NONE;
        running = false;
    }

    private boolean isModeZero() {
        return stateProvider.getOrientation() == 0;
    }

    private boolean isModeOne() {
        return stateProvider.getOrientation() == 1;
    }

    private boolean isModeTwo() {
        return stateProvider.getOrientation() == 2;
    }

    public void setListener(final EngineLifecycle listener) {
        this.listener = listener;
    }

    public PocketSession getDataChannel() {
        return dataChannel;
    }

    public boolean start() {
        if (commandThread == null) {
            commandThread = new Thread(this, "RemoteControlCmdEngine");
            commandThread.start();
            running = true;
        } else {
            running = false;
        }

        return running;
    }

    public void stop() {
        if (running) {
            running = false;
            dataChannel.reset();
            commandThread = null;
        }
    }

    /**
     * @return true if the command engine is running.
     */
    public boolean isRunning() {
        return running;
    }

    protected ProcessManager getProcessManager() {
        return processManager;
    }

    public void setSessionListener(final PocketResultCodes listener) {
        sessionListener = listener;
    }

    @Override
    public void run() {
        logger.info("RC: enter");

        // Show session panel
        if (sessionListener != null) {
            sessionListener.showNotification(0,
                    context.getString(StringResourceIds.rc_session_started));
        }

        // Our locks will cover the scope of the command engine
        acquireWakeLock();

        boolean receiving;
        int command;
        do {
            command = NO_COMMAND;
            receiving = false;
            try {
                // Receive a command
                if (dataChannel.receive() != null) {
                    command = dataChannel.getCommand();
                    logger.info(String.format("command[%d] payload size[%d] received", command, dataChannel.getRequestBuffer().size()));
                    receiving = handleCommand();
                }
            } catch (final IOException exception) {
                if (command == NO_COMMAND) {
                    logger.error("RC: Error receiving PC message", exception);
                } else {
                    logger.error("RC: Error processing command " + command, exception);
                }

                if (sessionListener != null) {
                    sessionListener.showNotification(2, null);
                }
            } catch (final Exception exception) {
                logger.error("MobiControlRemoteControlEngine.run", exception);
            }
        } while (receiving);

        // Shutdown our input and output handlers.
        listener.stop();

        // Reset the socket since it may still be open.
        dataChannel.reset();

        logger.info("RC: exit");

        setScreenWakeLock(false);
        // Handle special conditions
        if (state == OP_STATE_THREE) {
            // Soft reset
            if (command == 0x17) {
                if (sessionListener != null) {
                    sessionListener.showNotification(4,
                            context.getString(StringResourceIds.rc_soft_reset));
                }
                deviceController.reboot("RC request");
            }

            // Hard reset
            if (command == 0x18) {
                deviceController.reboot("RC requested hard reset");
            } else if (command == 0x19 && sessionListener != null) {
                sessionListener.showNotification(4,
                        context.getString(StringResourceIds.rc_power_off));
                powerController.shutdownAfterDelay(0);
            }
        }

        if (sessionListener != null) {
            sessionListener.showNotification(3,
                    context.getString(StringResourceIds.rc_session_terminated));
        }
    }

    /**
     * Wakes the device and turns on the screen for a limited time.
     */
    private void acquireWakeLock() {
        logger.debug("Trying to acquire wakelock");

        final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        // Acquire a bright screen wake lock, awakening the device if asleep
        final PowerManager.WakeLock wakelock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, context.getPackageName());

        wakelock.acquire(WAKELOCK_TIMEOUT_MS);
        logger.debug("Acquired wakelock");
    }

    private void vibrateLoginRequest() {
        try {
            final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION_MS);
        } catch (final Exception exception) {
            logger.error("[RemoteControlCmdEngine][notifyLoginRequest] Failed to notify the login request", exception);
        }
    }

    private boolean handleCommand() throws IOException {
        final int cmd = dataChannel.getCommand();
        boolean result = false;
        final BinaryBuffer buffer = dataChannel.getRequestBuffer();

        if ((cmd > 0) && (cmd < NO_COMMAND)) {
            switch (cmd) {
                case 1:
                    handleSystemInfoRequest();
                    result = true;
                    break;

                case 2:
                    // vibrate first then we will display a prompt
                    vibrateLoginRequest();
                    // Do login validation
                    if (!handleLogin() && isModeOne()) {
                        return result;
                    }
                    result = true;
                    break;

                case 26:
                    sendDeviceLocale();
                    result = true;
                    break;

                case 6:
                    result = isFalse();
                    break;

                case 21:
                    sendDeviceInfo();
                    result = true;
                    break;

                case 8:
                    result = handleScreenUpdate();
                    break;

                default:
                    // If we are not in an active state, handle none of these commands
                    if (state != OP_STATE_THREE) {
                        result = true;
                        break;
                    }
                    // All the other commands can be handled only if we are in an active state
                    switch (cmd) {
                        case 3:
                            storePasswordOptions();
                            result = true;
                            break;

                        case 4:
                            dataChannel.respondCode(5);
                            result = true;
                            break;

                        case 7:
                            handleSoftReset();
                            result = true;
                            break;

                        case 9:
                            listener.resume();
                            result = true;
                            break;

                        case 20:
                            sendSettings();
                            result = true;
                            break;

                        case 22:
                            remoteCommandHandler.onGetSupportedFeatures(dataChannel);
                            result = true;
                            break;

                        case 23:
                        case 24:
                            return result;

                        case 25:
                            dataChannel.respondCode(0);
                            return result;

                        case 27:
                        case 66:
                        case 67:
                        case 76:
                        case 110:
                        case 111:
                        case 142:
                        case 143:
                        case 144:
                        case 145:
                        case 146:
                        case 180:
                        case 181:
                        case 182:
                        case 183:
                            dataChannel.respondCode(50);
                            result = true;
                            break;

                        case 40:
                        case 41:
                        case 42:
                        case 43:
                        case 45:
                            outputSender.setInputHandler(keyEventData.parse(cmd, buffer.getData()));
                            result = true;
                            break;

                        case 44:
                        case 48:
                        case 77:
                        case 125:
                        case 126:
                            result = true;
                            break;

                        case 46:
                            logger.errorFormat("RemoteControlCmdEngine.handleCommand: application buttons are not implemented");
                            result = true;
                            break;

                        case 47:
                            outputSender.setInputHandler(statusBuilder.parse(buffer.getData()));
                            result = true;
                            break;

                        case 62: {
                            int rotation = 0;
                            if (buffer.remaining() >= SCREEN_FLAG_A) {
                                final int windowFlags = buffer.readInt();
                                rotation = getWindowFlags(windowFlags);
                            }

                            if (buffer.remaining() >= SCREEN_FLAG_B) {
                                buffer.readInt();
                                final int screenFlags = buffer.readInt();

                                if ((screenFlags & 4) != 0) {
                                    final int screenDpi = buffer.readInt();
                                    NativeScreenEngine.getInstance().setScale(screenDpi);
                                }
                            }
                            listener.setRotation(rotation);
                            result = true;
                            break;
                        }

                        case 65:
                            remoteCommandHandler.onGetSupportedFeatures(dataChannel);
                            result = true;
                            break;

                        case 70:
                        case 71:
                        case 74:
                            logger.errorFormat("ERROR_NOT_SUPPORTED");
                            dataChannel.respondCode(50);
                            result = true;
                            break;

                        case 72:
                            launchApplication();
                            result = true;
                            break;

                        case 73:
                            logger.errorFormat("GETTSKSTAT is not implemented");
                            result = true;
                            break;

                        case 75:
                            dataChannel.respond((BinaryBuffer) null);
                            result = true;
                            break;

                        case 80:
                        case 81:
                        case 82:
                        case 83:
                        case 84:
                        case 85:
                        case 86:
                        case 147:
                            remoteCommandHandler.onGetSupportedFeatures(dataChannel);
                            result = true;
                            break;

                        case 90:
                            remoteCommandHandler.onListFiles(dataChannel);
                            result = true;
                            break;

                        case 91:
                            remoteCommandHandler.onGetFileProperties(dataChannel);
                            result = true;
                            break;

                        case 92:
                            remoteCommandHandler.onGetFreeSpace(dataChannel);
                            result = true;
                            break;

                        case 93:
                            remoteCommandHandler.onGetSupportedFeatures(dataChannel);
                            result = true;
                            break;

                        case 94:
                            remoteCommandHandler.onFileAttributes(dataChannel);
                            result = true;
                            break;

                        case 95:
                            remoteCommandHandler.onFileExists(dataChannel);
                            result = true;
                            break;

                        case 96:
                            remoteCommandHandler.onCopyFile(dataChannel);
                            result = true;
                            break;

                        case 97:
                            remoteCommandHandler.onMoveFile(dataChannel);
                            result = true;
                            break;

                        case 98:
                            remoteCommandHandler.onRenameFile(dataChannel);
                            result = true;
                            break;

                        case 99:
                            remoteCommandHandler.onMakeDirectory(dataChannel);
                            result = true;
                            break;

                        case 100:
                            remoteCommandHandler.onDeleteFile(dataChannel);
                            result = true;
                            break;

                        case 101:
                            remoteCommandHandler.onDeleteDirectory(dataChannel);
                            result = true;
                            break;

                        case 102:
                            remoteCommandHandler.onDownloadFile(dataChannel);
                            result = true;
                            break;

                        case 103:
                            remoteCommandHandler.onDownloadFileData(dataChannel);
                            result = true;
                            break;

                        case 104:
                            remoteCommandHandler.onUploadFile(dataChannel);
                            result = true;
                            break;

                        case 105:
                            remoteCommandHandler.onUploadFileData(dataChannel);
                            result = true;
                            break;

                        case 106:
                            remoteCommandHandler.onSetFileTime(dataChannel);
                            result = true;
                            break;

                        case 107:
                            remoteCommandHandler.onEmptyDirectory(dataChannel);
                            result = true;
                            break;

                        case 108:
                            remoteCommandHandler.onSetFileProperties(dataChannel);
                            result = true;
                            break;

                        case 109:
                            remoteCommandHandler.onCheckSubDirectories(dataChannel);
                            result = true;
                            break;

                        case 120:
                            handleConsoleText(false);
                            result = true;
                            break;

                        case 121:
                            handleBackgroundState();
                            result = true;
                            break;

                        case 122:
                            handleConsoleText(true);
                            result = true;
                            break;

                        case 128:
                            remoteCommandHandler.onResolvePath(dataChannel);
                            result = true;
                            break;

                        case 129:
                            showMessageDialog();
                            result = true;
                            break;

                        case 130:
                            showInfoMessage();
                            result = true;
                            break;

                        case 131:
                            handleChatMessage();
                            result = true;
                            break;

                        case 140:
                            uninstallApplication();
                            result = true;
                            break;

                        case 141:
                            sendReset();
                            result = true;
                            break;

                        case 160:
                            logger.errorFormat("GETSERVICEBOOK is not implemented");
                            result = true;
                            break;

                        case 200:
                            handleActivityManagement();
                            result = true;
                            break;

                        default:
                            break;
                    } // switch(cmd)
            } // switch(cmd)

            logger.info("RC: handleCommand: " + cmd + " = " + result);
        }

        return result;

    }

    /**
     * Runs the reset command with the requested delay and optional reason.
     * @throws IOException
     */
    private void sendReset() throws IOException {

        final int delay = dataChannel.getRequestBuffer().readInt();
        StringBuffer arg = new StringBuffer();
        arg.append(" /delay ").append(String.valueOf(delay));

        if (dataChannel.getRequestBuffer().remaining() > 0) {
            final String reason = dataChannel.getRequestBuffer().readString();
            arg.append(" ").append(reason);
        }

        buildCommand("reset", arg.toString());

        dataChannel.respondCode(0);

    }

    private void sendMessage(final String message) throws IOException {
        final BinaryBuffer messageBuffer = new BinaryBuffer();
        messageBuffer.reset();
        messageBuffer.writeString(message);

        dataChannel.sendPacket(131, messageBuffer);
    }

    /**
     * Handles the chat message
     * @throws IOException
     */
    private void handleChatMessage() throws IOException {
        final String message = dataChannel.getRequestBuffer().readString();
        logger.info("RemoteControlCmdEngine.onChatMessage: message: '" + message + "'");
        sendMessage("Responce: " + message);
    }

    private byte checkPassword(final String password) {
        byte result;

        if ((password.length() >= 4) && (password.length() <= 12)) {
            final String retrievedPassword = optionStore.getValue(OPT_PASSWORD_STRING).getString().orNull();
            if (TextUtils.isEmpty(retrievedPassword)) {
                logger.errorFormat("** Password retrieval error **");
                result = 5;
            } else if (retrievedPassword.compareTo(password) == 0) {
                result = 0;
            } else {
                logger.errorFormat("** Password does not match **");
                result = 5;
            }
        } else {
            result = 5;
        }

        return result;
    }

    private void handleActivityManagement() throws IOException {
        final BinaryBuffer buffer = dataChannel.getRequestBuffer();
        AamCommand aamCommand = null;
        try {
            final int code = buffer.nextByte() & 0xff;
            if (code >= AamCommand.values().length) {
                // an unknown request gets the default answer below instead of ending the session
                dataChannel.respondCode(-2147467259);
                return;
            }
            aamCommand = AamCommand.values()[code];
            switch (aamCommand) {
            case AAM_GET_APP_LIST:
                sendAppList();
                break;
            case AAM_KILL_APPLICATION:
                killApplication();
                break;
            case AAM_KILL_PROCESS:
                killProcess();
                break;
            case AAM_GET_APP_DETAILS:
                sendAppDetails();
                break;
            case AAM_GET_PROCESSES_LIST:
                sendProcessList();
                break;
            case AAM_GET_PROCESS_DETAILS:
                sendProcessDetails();
                break;
            default:
                dataChannel.respondCode(-2147467259);
            }
        } catch (final ActivityManagerException exception) {
            logger.error("PC_ANDROID_ACTIVITY_MANAGEMENT: ", exception);
            dataChannel.respondCode(-2147467259);
        }
    }

    private void sendAppList() throws IOException, ActivityManagerException {
        final BinaryBuffer buffer = dataChannel.getRequestBuffer();

        final List<RunningApplicationInfo> list = getProcessManager().getRunningApplications();

        buffer.reset();
        buffer.writeInt(list.size());
        for (final RunningApplicationInfo info : list) {
            info.serialize(buffer);
        }

        dataChannel.respondWithCode(0, buffer);
    }

    private void sendAppDetails() throws IOException, ActivityManagerException {
        final BinaryBuffer buffer = dataChannel.getRequestBuffer();

        final String appId = buffer.readString();

        final RunningApplicationDetails details = getProcessManager().getRunningApplicationDetails(appId);
        buffer.reset();
        details.serialize(buffer);

        dataChannel.respondWithCode(0, buffer);

    }

    private void sendProcessList() throws IOException {
        final BinaryBuffer buffer = dataChannel.getRequestBuffer();
        final List<RunningProcessInfo> list = getProcessManager().getRunningProcesses();

        buffer.reset();
        buffer.writeInt(list.size()); // Total number of entries
        buffer.writeInt(0); // Length of data that follows

        final boolean bigEndian = buffer.isBigEndian();
        buffer.setBigEndian(false);

        for (final RunningProcessInfo info : list) {
            info.serialize(buffer);
        }

        buffer.setBigEndian(bigEndian);

        final int bufferSize = buffer.size();
        buffer.updateInt(bufferSize - 8, 4);

        dataChannel.respondWithCode(0, buffer);
    }

    private void sendProcessDetails() throws IOException {
        final BinaryBuffer buffer = dataChannel.getRequestBuffer();

        final int processId = buffer.readInt();

        final RunningProcessDetailsInfo details = getProcessManager().getRunningProcessDetails(processId);
        buffer.reset();
        details.serialize(buffer);

        dataChannel.respondWithCode(0, buffer);
    }

    private void killApplication() throws IOException, ActivityManagerException {
        final String appName = dataChannel.getRequestBuffer().readString();

        if (getProcessManager().stopApplication(appName)) {
            dataChannel.respondCode(0);
        } else {
            dataChannel.respondCode(-2147467259);
        }
    }

    /**
     * Switches to the active state and pauses the listener if not already active.
     */
    private void enterActiveState() {
        if (state != OP_STATE_THREE ) {
            if (sessionListener != null) {
                sessionListener.showNotification(5, null);
            }

            state = OP_STATE_THREE;
            listener.pause();
        }
    }

    private void killProcess() throws IOException {
        final int processId = dataChannel.getRequestBuffer().readInt();
        getProcessManager().stopProcess(processId);
        dataChannel.respondCode(0);
    }

    public int dispatchCommand(final int cmd, final BinaryBuffer requestBuffer) throws IOException {
        int result = 0;
        switch (cmd) {
            case 1:
                handleSessionStart(requestBuffer);
                break;

            default:
                result = 50;
                break;
        }

        return result;
    }

    private void handleSystemInfoRequest() throws IOException {
        handleSessionStart(dataChannel.getRequestBuffer());

        final int tag = dataChannel.getTag();
        dataChannel.setTag(0);

        dataChannel.respond(dataChannel.getRequestBuffer());

        dataChannel.setTag(tag);
    }

    private void handleSessionStart(final BinaryBuffer requestBuffer) throws IOException {
        int status;
        state = OP_STATE_NONE;
        final int reqFlags = requestBuffer.readInt();
        final int answFlags = requestBuffer.readInt();
        final int major_version = requestBuffer.nextByte() & 0xff;
        final int minor_version = requestBuffer.nextByte() & 0xff;

        requestBuffer.nextByte(); // Reserved

        requestBuffer.nextByte(); // Reserved

        final int majorVer = requestBuffer.nextByte() & 0xff;
        final int minorVer = requestBuffer.nextByte() & 0xff;

        requestBuffer.skip(2); // Reserved

        final String initData = requestBuffer.readString();
        final KeyValueStore properties = new KeyValueStore(initData, '"');
        final Integer squeezScale = properties.getInteger("Zoom");

        final int tag = (int) System.currentTimeMillis() & 0xff;

        final int agentMajorVer = displayInfo.getMajorVersion();
        final int agentMinorVer = displayInfo.getMinorVersion();

        // check for version
        if ((agentMajorVer == majorVer) && (agentMinorVer == minorVer)) {
            state = OP_STATE_ONE;
            dataChannel.setFlags(answFlags, reqFlags, major_version);

            // enable screen
            if ((answFlags & 0x80) != 0) {
                setScreenWakeLock(true);
            }

            listener.setRotation(getWindowFlags(reqFlags));

            // use a default if zoom value can not be honored
            NativeScreenEngine.getInstance().setScale(squeezScale == null ? 0 : squeezScale.intValue());

            boolean passwordEnabled = false;
            boolean wifiAutoAccept = false;

            if (isModeZero() && (dataChannel.getCommandCode() == 2)) {
                // obtain password setting
                passwordEnabled = optionStore.getValue(OPT_PASSWORD_FLAG).getBoolean().or(Boolean.valueOf(false)).booleanValue();
                wifiAutoAccept = optionStore.getValue(OPT_WIFI_USER_ACCEPT_FLAG).getBoolean().or(Boolean.valueOf(false))
                        .booleanValue();
            }

            if (((answFlags & 0x40) == 0) && !passwordEnabled) {
                if (wifiAutoAccept) {
                    status = 12;
                    state = OP_STATE_TWO;
                } else {
                    status = 0;
                }
            } else {
                // Should we require a login.
                status = CONN_FLAG_SOFT;
                state = OP_STATE_TWO;
            }
        } else {
            status = 3;
        }

        // build a data packet as an answer to command PC_START
        requestBuffer.reset();
        requestBuffer.writeShort(8);

        requestBuffer.writeUnsignedByte(status);
        requestBuffer.writeUnsignedByte(~(byte) agentMinorVer);
        requestBuffer.writeUnsignedByte(255);
        requestBuffer.writeUnsignedByte(tag);

        requestBuffer.writeUnsignedByte(~(byte) agentMajorVer);
        requestBuffer.writeUnsignedByte(0);

        // initialization string
        requestBuffer.writeString("");

        if (status == 0) {
            writeOptions(requestBuffer, (squeezScale != null) && (squeezScale.intValue() == 0) ? reqFlags | 0x1 : reqFlags);
        }

        if (isModeOne() || (status == CONN_FLAG_SOFT) || (status == 12)) {
            dataChannel.setTag(tag);
            dataChannel.setSequence(minor_version);
        }
    }


    private int getWindowFlags(final int windowFlags) {
        int result;

        if ((windowFlags & 0x800) != 0) {
            result = FLAG_SIXTEEN;
        } else if ((windowFlags & 0x400) != 0) {
            result = FLAG_EIGHT;
        } else if ((windowFlags & 0x200) != 0) {
            result = SCREEN_FLAG_A;
        } else if ((windowFlags & 0x100) != 0) {
            result = RESULT_FLAG_TWO;
        } else {
            result = RESULT_FLAG_THIRTYTWO;
        }

        return result;
    }


    private void writeOptions(final BinaryBuffer requestBuffer, final int flags) throws IOException {
        requestBuffer.writeInt(flags);

        if ((flags & 1) != 0) {
            // put width, height and orientation after the flag
            final NativeScreenEngine presenter = NativeScreenEngine.getInstance();
            requestBuffer.writeInt(ScreenSize.getWidth());
            requestBuffer.writeInt(ScreenSize.getHeight());
            requestBuffer.writeInt(presenter.getRotation());

            presenter.pause();
        }

        if ((flags & 2) != 0) {
            // manufacturer.model.os version
            String mnf = trimToNull(DeviceInfo.getManufacturer());
            if (mnf != null) {
                String mdl = trimToNull(DeviceInfo.getModel());
                if (mdl == null) {
                    mdl = trimToNull(System.getProperty("ro.product.model"));
                }
                if (mdl == null) {
                    mdl = trimToNull(System.getProperty("ro.product.name"));
                }

                if (mdl != null) {
                    mnf += "." + mdl + ".";
                    mnf += trimToNull(DeviceInfo.getOsVersion());
                }
            }
            requestBuffer.writeString(mnf);
        }

        if ((flags & 4) != 0) {

            requestBuffer.writeSizedBuffer(screenDataSource.buildReport());

            if (isModeOne()) {
                enterActiveState();
            }
        }
    }

    private String trimToNull(final String value) {
        String result = null;
        if (value != null) {
            final String trimmedStr = value.trim();
            if (trimmedStr.length() != 0) {
                result = trimmedStr;
            }
        }

        return result;
    }

    /**
     * Called when a login request is in progress. Asks the user to accept the connection and sends the answer.
     * @throws IOException for any send error
     */
    private boolean handleLogin() throws IOException {

        state = OP_STATE_TWO;
        final BinaryBuffer buffer = dataChannel.getRequestBuffer();

        final String username = buffer.readString();
        final String appData = buffer.readString();
        final int timeout = buffer.readInt();
        int resultCode = 6;

        if ((username != null) && (username.length() > 0)) {

            if (state == OP_STATE_TWO ) {

                if (sessionListener != null) {

                    int proceed;
                    final boolean passwordMode = isModeZero() &&
                            optionStore.getValue(OPT_PASSWORD_FLAG).getBoolean().or(Boolean.valueOf(false)).booleanValue();
                    final boolean loginChallenge = !passwordMode || (checkPassword(appData) == 0);

                    if (loginChallenge) {
                        StringBuffer msg = new StringBuffer();
                        msg.append("User '").append(username).append("' is attempting to connect to your device.")
                        .append("\n\n").append("Do you want to accept the connection ?");
                        proceed = sessionListener.showMessageBoxWithTimeout(36, msg.toString(), null, timeout * MILLIS_PER_SECOND, LOGIN_REQUEST_CODE);
                    } else {
                        // A wrong password is rejected without asking the user
                        proceed = 7;
                    }

                    if (proceed == 6) {
                        // Clear the operational state
                        state = OP_STATE_ONE;

                        resultCode = 0;
                    } else if (proceed == 2) {
                        logger.debug("[RemoteControlCmdEngine][onLogin] timeout expired, notifying the DS...");
                        notifyDeviceLockedTimeout();
                        sessionListener.showInfoMessageBox(0,
                                context.getString(StringResourceIds.rc_session_missed_message),
                                context.getString(StringResourceIds.rc_session_missed_title), 0);
                        resultCode = 6;

                    } else {
                        resultCode = 6;
                    }
                }
            }
        }

        // Prep answer and send it.
        buffer.reset();
        buffer.writeUnsignedByte(resultCode);
        if (resultCode == 0) {
            writeOptions(buffer, dataChannel.getFlags());
        }
        dataChannel.respond(buffer);

        String message = null;
        switch (resultCode) {
            case 0:
                message = "User '" + username + "' granted access [";
                break;

            case 5:
                message = "User '" + username + "' failed [";
                break;
            case 6:
                message = "User '" + username + "' rejected [";
                break;

            default:
                message = "";
        }

        // Log the connection
        if (message.length() > 0) {
            message += SimpleDateFormat.getDateInstance(DateFormat.MEDIUM).format(Long.valueOf(System.currentTimeMillis()));
            message += "]";
            logger.errorFormat(message);
        }

        return (resultCode == 0);
    }

    private void notifyDeviceLockedTimeout() {
        try {
            dsMessageSender.publish(DsMessage.createLeveledBusMessage(context
                    .getString(StringResourceIds.rc_locked_device),
                    EventType.CUSTOM_MESSAGE, MessageLevel.INFO));

        } catch (final MessageBusException exception) {
            logger.error("[RemoteControlCmdEngine][notifyLoginDiviceLockedTimeout] - failed to notify "
                    + "login device locked timeout message, err=", exception);
        }
    }

    /**
     * Method sends back android device unique product id
     * @throws IOException
     */
    private void sendDeviceLocale() throws IOException {

        final byte[] buffer = hardwareInfo.getDeviceId3().getBytes();

        final BinaryBuffer requestBuffer = dataChannel.getRequestBuffer();
        requestBuffer.reset();
        requestBuffer.writeRaw(buffer);

        dataChannel.respond(requestBuffer);
    }

    private void sendDeviceInfo() throws IOException {
        final BinaryBuffer requestBuffer = dataChannel.getRequestBuffer();
        requestBuffer.reset();
        requestBuffer.writeUnsignedByte(displayInfo.getMajorVersion());
        requestBuffer.writeUnsignedByte(displayInfo.getMinorVersion());
        requestBuffer.writeInt(hardwareInfo.getDefaultNetworkType());

        final String abi = hardwareInfo.getCpuAbi();
        requestBuffer.writeString(abi);

        String model = DeviceInfo.getModel(); // Model.
        if ((model == null) || (model.length() == 0)) {
            model = Build.PRODUCT;
        }
        requestBuffer.writeString(model);

        requestBuffer.writeInt(DeviceInfo.getMajorVersion());
        requestBuffer.writeInt(DeviceInfo.getMinorVersion());

        requestBuffer.writeInt(PROTOCOL_VERSION_TAG);
        requestBuffer.writeInt(-1);
        requestBuffer.writeInt(0);
        requestBuffer.writeString(DeviceInfo.getManufacturer()); // manufacturer

        requestBuffer.writeString("");

        dataChannel.respond(requestBuffer);
    }

    /**
     * Exchanges the screen update challenge with the PC and enters the active state when both ends agree.
     * @throws IOException
     */
    private boolean handleScreenUpdate() throws IOException {

        boolean result = false;

        if ((state != OP_STATE_ONE) && (state != OP_STATE_THREE)) {
            // No screen negotiation before the session is accepted or while a login is pending
            return result;
        }

        int serverNonce = PocketChallenge.generateSeed();
        boolean mismatch = false;

        // First pass answers the received command, second pass answers the next one
        for (int i = 0; i <= 1; i++) {
            if (i > 0) {
                dataChannel.receive();

                if (dataChannel.getCommand() != 8) {
                    return result;
                }
            }
            final BinaryBuffer buffer = dataChannel.getRequestBuffer();
            final PocketChallenge challenge = new PocketChallenge(buffer.getData());
            final int clientFlags = challenge.getSlot(true);
            if (i == 0) {
                challenge.setSlot(true, clientFlags);
            } else {
                mismatch = challenge.getSlot(false) != serverNonce;
                final int seed = PocketChallenge.generateSeed();
                serverNonce = mismatch ? (seed | 0x10) : (seed & 0xef);
                if ((clientFlags & 0x10) != 0) {
                    mismatch = true;
                }
            }

            challenge.setSlot(false, serverNonce);
            final byte[] transmissionBuffer = challenge.toBytes();

            // Send the challenge back
            buffer.reset();
            buffer.writeRaw(transmissionBuffer);

            dataChannel.respond(buffer);

            if (i > 0) {
                if (!mismatch) {
                    enterActiveState();
                    result = true;
                }
                return result;
            }
        }

        return result;
    }

    private void handleSoftReset() throws IOException {
        dataChannel.respondCode(1);
    }

    /**
     * Process password flags within the buffer and store them in the settings.
     * @throws IOException
     */
    private void storePasswordOptions() throws IOException {
        final BinaryBuffer buffer = dataChannel.getRequestBuffer();

        if (!isModeTwo()) {
            // Get names and values of the new options
            String password = null;
            boolean optPassword = true, optWifi = true, optWifiUserAccept = false;

            final String options = new String(buffer.getData(), 0, buffer.size(), "UTF-16LE");
            int start = 0;
            int end;
            for (int i = 0; i < options.length(); i = start = end + "\1".length()) {
                end = options.indexOf("\1", start);
                if (end == -1) {
                    end = options.length();
                }

                final String option = options.substring(start, end);
                if (option.equals("nopwdcfg")) {
                    optPassword = false;
                } else if (option.equals("ver")) {
                    optWifiUserAccept = true;
                } else if (option.equals("not")) {
                    optWifi = false;
                } else {
                    password = option;
                }
            }


            optionStore.putValue(OPT_PASSWORD_FLAG, SettingsValue.fromBoolean(optPassword));

            if (optPassword && (password != null) && (password.length() > 0)) {
                optionStore.putValue(OPT_PASSWORD_STRING, SettingsValue.fromString(password));
            }

            optionStore.putValue(OPT_WIFI_FLAG, SettingsValue.fromBoolean(optWifi));
            optionStore.putValue(OPT_WIFI_USER_ACCEPT_FLAG, SettingsValue.fromBoolean(optWifiUserAccept));
        }

        dataChannel.respondCode(0); // no error
    }

    private void sendSettings() throws IOException {

        final BinaryBuffer output = screenDataSource.buildReport();
        dataChannel.respond(output);

    }

    /**
     * Updates the clipboard with the text received from the PC.
     * @param rcClipboard
     * @throws IOException
     */
    private void handleConsoleText(final boolean rcClipboard) throws IOException {

        final BinaryBuffer buffer = dataChannel.getRequestBuffer();
        String text = new String(buffer.getBuffer(), buffer.tell(), buffer.size(), "UTF-16LE");
        if ((text.length() > 0) && (text.charAt(text.length() - 1) == 0)) {
            text = text.substring(0, text.length() - 1);
        }

        if (rcClipboard) {
            clipboardSync.requestSetText(text);
        } else {
            ClipboardSync.setText2(text);
        }
    }

    private void handleBackgroundState() throws IOException {

        final byte flag = dataChannel.getRequestBuffer().nextByte();
        if (flag == 0) {
            clipboardSync.signalTextChanged();
        } else {
            clipboardSync.start2(dataChannel);
        }
    }

    private void uninstallApplication() throws IOException {
        final BinaryBuffer buffer = dataChannel.getRequestBuffer();
        CommandResult response = null;

        final String appId = buffer.readString();

        response = buildCommand("uninstall", appId);

        buffer.reset();

        buffer.writeInt(0);

        int result = 0;

        if (!response.isSuccessful()) {
            result = -2147467259;
        }

        dataChannel.respondWithCode(result, buffer);
    }

    private CommandResult buildCommand(final String commandName, final String args) {
        return runCommand(commandName + " " + args);
    }

    private CommandResult runCommand(final String commandText) {
        final List<ScriptCommand> request = new CommandParser(variableProcessor).parse(commandText);
        return commandExecutor.execute(request, null);
    }

    private void launchApplication() throws IOException {

        CommandResult response = null;
        final BinaryBuffer buffer = dataChannel.getRequestBuffer();
        final String command = readCommandPath(buffer);

        logger.debugFormat("[RemoteControlCmdEngine][onLaunchApplication] send command %s before parsing", command);
        response = runCommand(command);

        final String output = readCommandOutput(response);

        if (!TextUtils.isEmpty(output)) {
            buffer.reset();
            buffer.writeString(output);
        }

        final boolean needReboot = (buffer.remaining() > 0) && (buffer.nextByte() != 0);
        if (needReboot) {
            buffer.writeInt(1);
        }

        int errorCode = 0;
        if (!response.isSuccessful()) {
            errorCode = -2147467259;
        }
        dataChannel.respondWithCode(errorCode, buffer);
    }

    private String readCommandOutput(final CommandResult response) {
        String output;
        if (response.hasDescription()) {
            final String[] resultLines = new String[] {response.getDescription()};
            final StringBuilder stringBuilder = new StringBuilder();

            for (final String line : resultLines) {
                stringBuilder.append(line);
                stringBuilder.append("\n");
            }
            output = stringBuilder.toString();
        } else {
            output = response.getResultType().toString() + "\n";
        }
        return output;
    }

    private String readCommandPath(final BinaryBuffer buffer) throws IOException {
        String command = buffer.readString();
        command = command.replace('\\', '/');

        final String tmp = buffer.readString();
        if (tmp != null) {
            command += " " + tmp;
        }

        return command;
    }

    /**
     * Process the system message dialog for Android.
     * @throws IOException
     */
    private void showMessageDialog() throws IOException {

        final BinaryBuffer buffer = dataChannel.getRequestBuffer();
        int result = 2;

        if (sessionListener != null) {
            final String text = buffer.readString();
            final int timeout = buffer.readInt();
            final int buttons = ((int) buffer.nextByte()) & 0xff;
            final int flags = ((int) buffer.nextByte()) & 0xff;

            int style = 0;
            String title = null;

            switch (buttons) {
                case 2:
                    style = 36;
                    title = "Confirmation";
                    break;
                case 3:
                    style = 48;
                    title = "Warning";
                    break;
                case 4:
                    style = 33;
                    title = "Question";
                    break;
                case 5:
                    style = 16;
                    title = "Error";
                    break;
                default:
                    style = 64;
                    title = "Information";
                    break;

            }

            if (flags == 2) {
                style |= 256;
            }

            result = sessionListener.showMessageBoxWithTimeout(style, text, title, timeout, 0);
        }

        buffer.reset();
        buffer.writeUnsignedByte(result);

        dataChannel.respond(buffer);
    }

    /**
     * Shows an information message for Android.
     * @throws IOException
     */
    private void showInfoMessage() throws IOException {
        final BinaryBuffer buffer = dataChannel.getRequestBuffer();
        if (sessionListener != null) {
            final String text = buffer.readString();
            sessionListener.showMessageBox(0, text, "Information", 0);
        }

        dataChannel.respond((BinaryBuffer) null);
    }

    private PowerManager.WakeLock wakeLock;


    /**
     * Keeps the screen on while the session is connected.
     * @param enforce
     */
    private void setScreenWakeLock(final boolean enforce) {

        // Keep the screen from blanking when connecting.
        if (wakeLock == null) {
            final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, context.getPackageName());
        }

        if (enforce) {
            wakeLock.acquire();
        } else if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    private boolean isFalse() {
        return false;
    }

}
