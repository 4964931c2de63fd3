/*
 * Reacts to a sync result code from the server: it maps the code to a SyncResult, writes it to the
 * event journal and the log, broadcasts it on the message bus, and may request a silent
 * disconnect. Depending on the result it then changes the stored auth type, clears the enrollment
 * ID and announces the enrollment outcome, or disables the device settings. Standard messages are
 * answered last. The reporting steps run for every code before any result-specific action.
 */
package net.quaritor.a.handlers;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.comm.AgentConstants;
import net.quaritor.comm.CommErrorMsg;
import net.quaritor.comm.CommException;
import net.quaritor.comm.SyncResult;
import net.quaritor.messaging.queue.ControllableMessageQueue;
import net.quaritor.comm.connection.state.MachineState;
import net.quaritor.comm.connection.state.StateMachine;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.servicecontroller.ServiceCommand;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;
import net.quaritor.mobicontrol.snapshot2.DeviceSettings;

public class SyncErrorHandler extends MessageHandlerBase<CommErrorMsg>
{
    private final MessageBus eventBus;
    private final Context context;
    /**
     * Event journal that receives the result message text; getLogger() handles the debug and error
     * lines.
     */
    private final EventJournal logger2;
    private final StateMachine connectionState;
    private final DeviceSettings commManager;
    private final SettingsStorage settingsStore;

    @Inject
    public SyncErrorHandler(
            DeviceSettings commManager,
            MessageBus eventBus,
            Context context,
            ControllableMessageQueue messageQueue,
            Logger logger,
            EventJournal rawLog,
            SettingsStorage settingsStore,
            StateMachine connectionState)
    {
        super(messageQueue, logger);
        this.commManager = commManager;
        this.eventBus = eventBus;
        this.context = context;
        this.logger2 = rawLog;
        this.settingsStore = settingsStore;
        this.connectionState = connectionState;
    }

    @Override
    public void process(final CommErrorMsg errMessage) throws CommException
    {
        final SyncResult result = SyncResult.getErrorFromCode(errMessage.getErrorCode());

        reportErrorMessage(result);
        logServerResponse(result);
        broadcastError(result);

        // A disconnect is requested only when the result calls for one and the connection is not
        // already disconnected or disconnecting, so a repeated error doesn't queue another
        // disconnect.
        if (result.shouldDisconnect()
                && connectionState.getState() != MachineState.DISCONNECTED
                && connectionState.getState() != MachineState.DISCONNECTING)
        {
            eventBus.send(ServiceCommand.DISCONNECT_SILENT.asMessage());
        }

        switch (result)
        {
            case SYNC_RESULT_AUTH_SIMPLE_FAIL:
            case SYNC_RESULT_AUTH_SIMPLE_REQUIRED:
                // Simple-auth results store auth type 2; the other auth results store 0.
                settingsStore.putValue(SettingsKey.forNameAndKey("Auth", "AuthType"), SettingsValue.fromInt(2));
                break;

            case SYNC_RESULT_AUTH_FAIL:
            case SYNC_RESULT_AUTH_REQUIRED:
                settingsStore.putValue(SettingsKey.forNameAndKey("Auth", "AuthType"), SettingsValue.fromInt(0));
                break;

            case SYNC_ENROLLMENT_VERSION_ERROR:
            case SYNC_ENROLLMENT_ID_NOT_FOUND:
            case SYNC_RESULT_ERROR_INVALID_OS_VERSION:
                // These three enrollment failures share one path: clear the enrollment ID, then
                // broadcast the failure.
                onEnrollmentFailed();
                break;

            case SYNC_ENROLLMENT_METHOD_MISMATCH:
                onEnrollmentMismatch();
                break;

            case SYNC_ENROLLMENT_OK:
                onEnrollmentOk();
                break;

            case SYNC_RESULT_BAD_SNAPSHOT:
                // A bad snapshot turns the device settings off.
                commManager.setEnabled(false);
                break;

            default:
                break;
        }

        if (errMessage.isStandard())
        {
            sendAsResponse(errMessage);
        }
    }

    /**
     * Extras hold the result's own bundle plus its localized message under error.
     */
    private void broadcastError(SyncResult result)
    {
        Bundle extras = new Bundle();

        extras.putAll(result.toBundle());
        extras.putString("error", result.getMessage(context));

        eventBus.send(new Message2("net.quaritor.mobicontrol.ERROR_MESSAGE_RECEIVED", null, extras));
    }

    private void onEnrollmentOk()
    {
        clearEnrollment();
        eventBus.send("net.quaritor.mobicontrol.COMMMGR_ENROLLMENT_OK");
    }

    private void onEnrollmentMismatch()
    {
        clearEnrollment();
        eventBus.send("net.quaritor.mobicontrol.comm.COMMMGR_ENROLLMENT_MISMATCHED");
    }

    private void onEnrollmentFailed()
    {
        clearEnrollment();
        eventBus.send("net.quaritor.mobicontrol.comm.COMMMGR_ENROLLMENT_FAILED");
    }

    /**
     * The stored enrollment ID is removed on success, mismatch and failure alike, before each
     * broadcast.
     */
    private void clearEnrollment()
    {
        settingsStore.removeValue(AgentConstants.ENROLLMENT_ID_SETTING);
    }

    private void logServerResponse(final SyncResult result)
    {
        final String message = result.getMeaning();
        final int error = result.getError();

        final Logger logger = getLogger();

        // Only SYNC_RESULT_OK is logged at debug level; every other result, enrollment OK
        // included, goes to the error log.
        if (result == SyncResult.SYNC_RESULT_OK)
        {
            logger.debugFormat("[ErrorMessageHandler] Server response [%s][%d]", message, error);
        } else
        {
            logger.errorFormat("[ErrorMessageHandler] Server response [%s][%d]", message, error);
        }
    }

    private void reportErrorMessage(final SyncResult result)
    {
        final String message = result.getMessage(context);

        // Empty messages and the two OK results are not journaled; NONACTIVE is journaled as an
        // error, anything else as a warning.
        if (!TextUtils.isEmpty(message)
                && result != SyncResult.SYNC_ENROLLMENT_OK
                && result != SyncResult.SYNC_RESULT_OK)
        {
            if (result == SyncResult.SYNC_RESULT_ERROR_NONACTIVE)
            {
                logger2.logError(message);
            } else
            {
                logger2.logWarning(message);
            }
        }
    }
}
