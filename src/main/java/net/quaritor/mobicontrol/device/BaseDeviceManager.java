package net.quaritor.mobicontrol.device;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.util.Preconditions2;

/**
 * A base class used for the platform specific device managers.
 */
public abstract class BaseDeviceManager implements DeviceController {
    private final EventJournal eventLog;
    private final Context context;

    /**
     * @param eventLog the event service to log all the events
     * @param context  the context used to invoke platform functionality
     */
    protected BaseDeviceManager(final EventJournal eventLog, final Context context) {
        // Fails early on null so that subclasses can rely on these getters returning non-null
        // values.
        Preconditions2.checkNotNull(eventLog);
        Preconditions2.checkNotNull(context);
        this.eventLog = eventLog;
        this.context = context;
    }

    @Override
    public void lock() {
        final String action = getContext().getString(StringResourceIds.str_eventlog_action_lock);
        // The action is logged before locking, so the journal records it even if lockNow throws.
        getEventLog().logInfo(action);
        final DevicePolicyManager dpm = (DevicePolicyManager) getContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
        dpm.lockNow();
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public void reboot(final String reason) {
        final PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        // PowerManager.reboot needs the REBOOT permission, which only system or privileged apps
        // hold.
        pm.reboot(reason);
    }

    @Override
    public void shutdown() {
        final Intent intent = new Intent("android.intent.action.ACTION_REQUEST_SHUTDOWN");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    /**
     * @return the application context
     */
    protected Context getContext() {
        return context;
    }

    /**
     * @return the event log service
     */
    protected EventJournal getEventLog() {
        return eventLog;
    }
}
