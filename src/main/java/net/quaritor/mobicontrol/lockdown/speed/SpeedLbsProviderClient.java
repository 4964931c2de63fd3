/*
 * Switches the device between the normal kiosk profile and a speed lockdown profile according to
 * the speed in each location event. Settings are read from LockdownStorage on the first event.
 * Every later fix is tested against an active time window and then against the speed threshold,
 * with engage and disengage delays so that a brief crossing does not flip the profile. Switches go
 * through the ProfileSwitcher given to setProfileSwitcher, and a crossing that completes its delay
 * also runs a script from the device script folder.
 */
package net.quaritor.mobicontrol.lockdown.speed;

import android.location.Location;

import com.google.inject.Inject;

import java.io.File;
import java.sql.Time;

import javax.annotation.Nullable;

import net.quaritor.mobicontrol.storage.DeviceEnvironment;
import net.quaritor.mobicontrol.location.LocationEvent;
import net.quaritor.mobicontrol.location.LocationEventListener;
import net.quaritor.mobicontrol.lockdown.LockdownException;
import net.quaritor.mobicontrol.lockdown.LockdownProfile;
import net.quaritor.mobicontrol.lockdown.LockdownStorage;
import net.quaritor.mobicontrol.lockdown.PortalLockdownProfile;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.schedule.Clock;
import net.quaritor.mobicontrol.script.ExecutorQualifier;
import net.quaritor.mobicontrol.script.ScriptFileExecutor;
import net.quaritor.mobicontrol.util.TimeUtils;

import org.jetbrains.annotations.NotNull;

public class SpeedLbsProviderClient implements LocationEventListener {

    /**
     * Location.getSpeed reports metres per second; multiplying by 3.6 gives km/h, so 10 m/s
     * becomes 36 km/h.
     */
    private static final float MS_TO_KMH = 3.6f;

    private final Clock clock;
    private final Logger logger;
    private final LockdownStorage lockdownSettings;
    private final DeviceEnvironment fileManager;
    private final ScriptFileExecutor scriptExecutor;

    @Nullable
    private SpeedLockdownProfile speedSettings;
    private PortalLockdownProfile normalProfile;

    @Nullable
    private ProfileSwitcher profileSwitcher;

    private long stateChangeTime;
    private long activeFromSeconds;
    private long activeToSeconds;
    private long engageDelay;
    private long disengageDelay;
    private float speedThreshold;
    /**
     * True while the speed profile is in force; it flips even when no switcher is set or the
     * switch fails, because applyLockdownProfile only logs those cases.
     */
    private boolean speedMode;
    private boolean initialized;
    private boolean engageStarted;
    private boolean disengageStarted;

    @Inject
    public SpeedLbsProviderClient(Clock clock, LockdownStorage lockdownSettings, Logger logger, DeviceEnvironment fileManager, @ExecutorQualifier ScriptFileExecutor scriptExecutor) {
        this.logger = logger;
        this.clock = clock;
        this.lockdownSettings = lockdownSettings;
        this.fileManager = fileManager;
        this.scriptExecutor = scriptExecutor;
    }

    public void setProfileSwitcher(@NotNull ProfileSwitcher profileSwitcher) {
        this.profileSwitcher = profileSwitcher;
    }

    @Override
    public void onLocationEvent(LocationEvent locationEvent) {
        if (locationEvent != null) {
            processPosition(locationEvent.getLocation());
        }
    }

    private void processPosition(Location location) {
        // Settings load on the first event, even one without a location, and are not reloaded
        // afterwards unless initialize is called again.
        if (!initialized) {
            initialize();
        }

        if (location == null) {
            return;
        }

        long now = clock.now();
        if (isWithinActiveHours(now)) {
            float speed = location.getSpeed();
            // The log shows km/h, but the threshold checks below compare the raw metres-per-second
            // value from getSpeed.
            logger.infoFormat("[SpeedLbsProviderClient][processPosition] speed[%f] km per hour, speedMode[%s] ", toKmPerHour(speed), speedMode);

            if (speedMode) {
                detectNormalMode(speed, now);
            } else {
                detectSpeedMode(speed, now);
            }
        } else if (speedMode) {
            // Leaving the active window while in speed mode restores the normal profile at once,
            // ignoring the disengage delay and running no script.
            applyLockdownProfile(normalProfile);
            speedMode = false;
        }
    }

    public void initialize() {
        normalProfile = lockdownSettings.getKioskProfile();
        speedSettings = lockdownSettings.getSpeedProfile();
        speedThreshold = speedSettings.getSpeedThreshold();
        engageDelay = speedSettings.getEngageMillis();
        disengageDelay = speedSettings.getDisengageMillis();
        // The speed profile's disengage threshold and normal threshold serve as the start and end
        // of the active time window, in seconds.
        activeFromSeconds = speedSettings.getDisengageThreshold();
        activeToSeconds = speedSettings.getNormalThreshold();
        speedMode = false;
        initialized = true;
    }

    private float toKmPerHour(float speed) {
        return speed * MS_TO_KMH;
    }

    private boolean isWithinActiveHours(long time) {
        // from,to defaults is 0 - means all day
        boolean active = true;
        // Both bounds are exclusive: with from at 100 and to at 200, a time of 150 is active while
        // 100 or 200 is not. The java.sql.Time getters read hour, minute and second in the default
        // time zone.
        if (activeFromSeconds != 0 || activeToSeconds != 0) {
            Time currentTime = new Time(time);
            int currentTimeSeconds = TimeUtils.toSeconds(currentTime.getHours(), currentTime.getMinutes(), currentTime.getSeconds());
            active = currentTimeSeconds > activeFromSeconds && currentTimeSeconds < activeToSeconds;
        }

        return active;
    }

    private void detectNormalMode(float speed, long time) {
        boolean inactive = speed <= speedThreshold;
        if (inactive) {
            // Example with a 10000 ms delay: a slow reading at t=0 starts the timer, one at t=4000
            // does nothing, and one at t=10000 restores normal mode; a reading above the threshold
            // in between clears the timer. With a zero delay the timer is never started, and the
            // first slow reading switches back.
            if (!disengageStarted && (disengageDelay > 0)) {
                stateChangeTime = time;
                disengageStarted = true;
                logger.warningFormat("[SpeedLbsProviderClient][detectNormalMode][disengage in %d milisec]", disengageDelay);
            } else if (speedMode && (time - stateChangeTime) >= disengageDelay) {
                applyLockdownProfile(normalProfile);
                executeScript(speedSettings.getModeName());
                logger.warning("[SpeedLbsProviderClient][detectNormalMode][normal mode]");
                speedMode = false;
            }
        } else {
            disengageStarted = false;
        }
    }

    private void detectSpeedMode(float speed, long time) {
        boolean moving = speed > speedThreshold;
        if (moving) {
            // Engaging counts from the first fast reading and switches on a later reading only
            // once strictly more than engageDelay has passed: with 5000 ms, readings at t=0 and
            // t=5000 stay in normal mode, and one at t=5001 engages.
            if (!engageStarted) {
                stateChangeTime = time;
                engageStarted = true;
                logger.warningFormat("[SpeedLbsProviderClient][detectSpeedMode][engage %d milisec]", engageDelay);
            } else if (!speedMode && (time - stateChangeTime) > engageDelay) {
                applyLockdownProfile(speedSettings);
                executeScript(speedSettings.getScriptName());
                logger.warning("[SpeedLbsProviderClient][detectSpeedMode][speed mode]");
                speedMode = true;
                engageStarted = false;
                disengageStarted = false;
            }
        } else {
            engageStarted = false;
        }
    }

    private void executeScript(String scriptName) {
        logger.debugFormat("[SpeedLbsProviderClient][executeScript] - begin - %s", scriptName);

        if (scriptName == null) {
            logger.info("[SpeedLbsProviderClient][executeScript] - script name is null.");
        } else {
            logger.info("[SpeedLbsProviderClient][executeScript] - executing script.");
            // The name is resolved as a file inside the DeviceEnvironment script folder; a null
            // name skips execution but is still logged.
            scriptExecutor.execute(new File(fileManager.getScriptFolder(), scriptName));
        }

        logger.debug("[SpeedLbsProviderClient][executeScript] - end");
    }

    private void applyLockdownProfile(LockdownProfile profile) {
        // Without a switcher nothing is applied, so setProfileSwitcher has to be called before
        // events arrive for switches to take effect.
        if (profileSwitcher == null) {
            logger.warning("[SpeedLbsProviderClient][applyLockdownProfile] No lockdown switcher assigned");
            return;
        }

        try {
            profileSwitcher.applyProfile(profile);
        } catch (LockdownException e) {
            logger.infoFormat("[SpeedLbsProviderClient][applyLockdownProfile] Failed to switch lockdown profile", e);
        }
    }


}
