/*
 * Holds one partial CPU wake lock and takes or drops it according to two boolean settings and a
 * priority given by the caller. Settings are read only by reloadSettings(), so it must run before
 * acquire() can take the lock; until then both flags are false.
 */
package net.quaritor.a.comm;

import android.content.Context;
import android.os.PowerManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;

public class WakeLockManager {

    private final static boolean PARTIAL_LOCK_ENABELD = true;
    private final static boolean FULL_LOCK_ENABELD = false;
    private final static SettingsKey PARTIAL_LOCK_SETTING = SettingsKey.forNameAndKey("Comm", "WakeLock");
    private final static SettingsKey FULL_LOCK_SETTING = SettingsKey.forNameAndKey("Comm", "FullWakeLock");

    private final PowerManager.WakeLock wakeLock;
    private final SettingsStorage settings;

    private boolean partialLockEnabled;
    private boolean fullLockEnabled;
    private boolean wakeLockHeld;

    @Inject
    public WakeLockManager(Context context, SettingsStorage settings) {
        this.settings = settings;

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Android wake locks are reference-counted by default. The wakeLockHeld flag limits this
        // manager to one acquire per release.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, toString());
    }

    public void reloadSettings(){
        loadSettings();
    }

    public void acquire(int priority){
        acquireIfNeeded(priority);
    }

    public void release(){
        if (wakeLockHeld && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLockHeld = false;
        }
    }

    private void loadSettings(){
        // Absent settings fall back to partial on and full off.
        partialLockEnabled = settings.getValue(PARTIAL_LOCK_SETTING).getBoolean().or(PARTIAL_LOCK_ENABELD);
        fullLockEnabled = settings.getValue(FULL_LOCK_SETTING).getBoolean().or(FULL_LOCK_ENABELD);
    }

    // Priority 3 takes the lock only when the full wake lock setting is on
    private void acquireIfNeeded(int priority){
        // Example: with partial on and full off, priority 3 skips the lock and priority 1 takes
        // it. With partial off, no priority takes it.
        if (!wakeLockHeld && partialLockEnabled && (fullLockEnabled || priority != 3)) {
            wakeLock.acquire();
            this.wakeLockHeld = true;
        }
    }
}
