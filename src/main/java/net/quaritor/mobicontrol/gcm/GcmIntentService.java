package net.quaritor.mobicontrol.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;

import net.quaritor.comm.AgentConstants;
import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;
import net.quaritor.mobicontrol.toast.ToastMessage;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.script.CommandExecutor;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptParser;

/**
 * GCM callbacks end up in GCM_REG_ID_SETTING: either the registration id string or one of the
 * negative codes below.
 */
public class GcmIntentService extends GCMBaseIntentService {
    private static final String SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";
    private static final Map<String, ErrorCode> ERROR_MAP = new HashMap<String, ErrorCode>();
    private static final String PHONE_REGISTRATION_ERROR = "PHONE_REGISTRATION_ERROR";
    private static final String INVALID_SENDER = "INVALID_SENDER";
    private static final String TOO_MANY_REGISTRATIONS = "TOO_MANY_REGISTRATIONS";
    private static final String ACCOUNT_MISSING = "ACCOUNT_MISSING";
    private static final String AUTHENTICATION_FAILED = "AUTHENTICATION_FAILED";
    private static final String INVALID_PARAMETERS = "INVALID_PARAMETERS";

    // error codes
    static final int CODE_SERVICE_DISABLED = -1;
    public static final int CODE_SERVICE_NOT_AVAILABLE = -2;
    static final int CODE_ACCOUNT_MISSING = -3;
    static final int CODE_TOO_MANY_REGISTRATIONS = -4;
    static final int CODE_AUTHENTICATION_FAILED = -5;
    static final int CODE_INVALID_SENDER = -6;
    static final int CODE_PHONE_NOT_SUPPORTED = -7;
    static final int CODE_INVALID_PARAM = -8;

    @Inject
    private Logger logger;
    @Inject
    private MessageBus messageBus;
    @Inject
    private EventJournal journal;
    @Inject
    private SettingsStorage settingsStorage;
    @Inject
    private ScriptParser scriptParser;
    @Inject
    private CommandExecutor commandExecutor;

    public GcmIntentService() {
        // Must be the same sender id that GcmHelper passes to register.
        super("GCM Service", GcmHelper.GCM_SENDER_ID);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Fields are injected here, so they are null until onCreate has run.
        BaseApplication.getInjector().injectMembers(this);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        logger.info("[GCM][onMessage] onMessage:" + intent);

        final Bundle extras = intent.getExtras();

        // A push with no extras is logged and dropped.
        if (extras == null) {
            logger.errorFormat("[GCM][onMessage] failed to process (no data)");
        } else {
            processMessage(extras);
        }
    }

    @Override
    public void onError(final Context context, final String errorId) {
        logger.errorFormat(String.format("c2dm onError message[%s]", errorId));
        int errCode = CODE_SERVICE_DISABLED;

        // Keys in ERROR_MAP are upper case, so matching ignores the case of errorId. Unknown ids
        // keep CODE_SERVICE_DISABLED and show no warning.
        final String errMsg = errorId.toUpperCase();
        if (ERROR_MAP.containsKey(errMsg)) {
            final ErrorCode errorInfo = ERROR_MAP.get(errMsg);
            errCode = errorInfo.getCode();
            final int resId = errorInfo.getResourceId();
            // A resource id of -1 means no journal entry or toast: INVALID_SENDER and
            // SERVICE_NOT_AVAILABLE only update the setting.
            if (resId > 0) {
                reportError(context, resId);
            }
        }
        // Always written, even for unknown error ids.
        settingsStorage.putValue(AgentConstants.GCM_REG_ID_SETTING, SettingsValue.fromInt(errCode));
    }

    @Override
    protected void onRegistered(final Context context, final String regId) {
        settingsStorage.putValue(AgentConstants.GCM_REG_ID_SETTING, SettingsValue.fromString(regId));
        journal.logInfo(context.getString(StringResourceIds.str_eventlog_gcm_registered));
    }

    @Override
    protected void onUnregistered(final Context context, final String regId) {
        journal.logInfo(context.getString(StringResourceIds.str_eventlog_gcm_unregistered));
        // Unregistering replaces the id with CODE_SERVICE_DISABLED (-1).
        settingsStorage.putValue(AgentConstants.GCM_REG_ID_SETTING, SettingsValue.fromInt(CODE_SERVICE_DISABLED));
    }

    private void processMessage(Bundle data) {
        final String rawScript = data.getString("script");

        // A payload without a "script" key is warned about and ignored.
        if (rawScript == null) {
            logger.warning("[GcmIntentService][onMessage] - received rawScript without actual script.");
        } else {
            processScript(rawScript);
        }
    }

    private void processScript(final String rawScript) {
        logger.debugFormat("[GcmIntentService][processScript] - begin - rawScript: %s", rawScript);

        // '|' separates script lines in the push payload
        final String s = rawScript.replace('|', '\n');
        // The result is only logged; nothing is reported back to the sender.
        final CommandResult res = commandExecutor.execute(scriptParser.parse(s), null);
        logger.debugFormat("[GcmIntentService][processScript] - script execution resultType: %s", res);
        logger.debug("[GcmIntentService][processScript] - end");
    }

    private void reportError(Context context, int resId) {
        final String msg = context.getString(resId);
        journal.logWarning(msg);
        messageBus.sendMessage(ToastMessage.forResource(resId, Toast.LENGTH_SHORT).toMessage());
    }

    static final class ErrorCode {
        private final int code;
        private final int resourceId;

        ErrorCode(final int code, final int resourceId) {
            this.code = code;
            this.resourceId = resourceId;
        }

        public int getCode() {
            return code;
        }

        public int getResourceId() {
            return resourceId;
        }
    }

    static {
        ERROR_MAP.put(ACCOUNT_MISSING,
                new ErrorCode(CODE_ACCOUNT_MISSING, StringResourceIds.gcm_account_missing));
        ERROR_MAP.put(INVALID_PARAMETERS,
                new ErrorCode(CODE_INVALID_PARAM, StringResourceIds.gcm_invalid_parameter));
        ERROR_MAP.put(AUTHENTICATION_FAILED,
                new ErrorCode(CODE_AUTHENTICATION_FAILED, StringResourceIds.gcm_authentication_failed));
        ERROR_MAP.put(INVALID_SENDER,
                new ErrorCode(CODE_INVALID_SENDER, -1));
        ERROR_MAP.put(TOO_MANY_REGISTRATIONS,
                new ErrorCode(CODE_TOO_MANY_REGISTRATIONS, StringResourceIds.gcm_too_many_registrations));
        ERROR_MAP.put(PHONE_REGISTRATION_ERROR,
                new ErrorCode(CODE_PHONE_NOT_SUPPORTED, StringResourceIds.gcm_phone_registration_error));
        ERROR_MAP.put(SERVICE_NOT_AVAILABLE,
                new ErrorCode(CODE_SERVICE_NOT_AVAILABLE, -1));
    }

}
