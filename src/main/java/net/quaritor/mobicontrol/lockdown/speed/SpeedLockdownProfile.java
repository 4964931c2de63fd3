/*
 * Immutable settings for the speed lockdown profile: speed threshold, engage and disengage delays,
 * two time thresholds, and the script and mode names. Its URL is the given base URL with the speed
 * script name appended, and its profile id is the constant 1. SpeedLbsProviderClient reads these
 * values once and uses the two thresholds as the start and end of its active time window.
 */
package net.quaritor.mobicontrol.lockdown.speed;

import java.util.List;

import net.quaritor.mobicontrol.lockdown.LockdownProfile;
import net.quaritor.mobicontrol.lockdown.template.MenuItem;

public class SpeedLockdownProfile extends LockdownProfile {

    private static final int TYPE = 1;

    private static final long MILLIS_PER_SECOND = 1000L;

    private static final String SPEED_SCRIPT_NAME = "mcspeed.htz";
    private final float speedThreshold;
    private final int engageSeconds;
    private final int disengageSeconds;
    private final int disengageThreshold;
    private final int normalThreshold;
    private final int extraValue;
    private final String scriptName;
    private final String modeName;
    private final boolean autoEngage;

    public SpeedLockdownProfile(
            List<MenuItem> menuItems, String url, boolean autoEngage, float speedThreshold,
            int engageSeconds, int disengageSeconds, int disengageThreshold, int normalThreshold, int extraValue,
            String scriptName, String modeName) {
        // Plain string concatenation: a url of "base/" yields "base/mcspeed.htz", and a null url
        // yields "nullmcspeed.htz".
        super(menuItems, url + SPEED_SCRIPT_NAME);
        this.autoEngage = autoEngage;
        this.speedThreshold = speedThreshold;
        this.engageSeconds = engageSeconds;
        this.disengageSeconds = disengageSeconds;
        this.disengageThreshold = disengageThreshold;
        this.normalThreshold = normalThreshold;
        this.extraValue = extraValue;
        this.scriptName = scriptName;
        this.modeName = modeName;
    }

    public boolean isAutoEngage() {
        return autoEngage;
    }

    public float getSpeedThreshold() {
        return speedThreshold;
    }

    public long getEngageMillis() {
        // The int is widened to long before it is multiplied by 1000L, so large second values do
        // not overflow int; for example, 30 seconds gives 30000.
        return engageSeconds * MILLIS_PER_SECOND;
    }

    public long getDisengageMillis() {
        return disengageSeconds * MILLIS_PER_SECOND;
    }

    public int getDisengageThreshold() {
        return disengageThreshold;
    }

    public int getNormalThreshold() {
        return normalThreshold;
    }

    public int getExtraValue() {
        return extraValue;
    }

    @Override
    public int getProfileId() {
        return TYPE;
    }

    public String getScriptName() {
        return scriptName;
    }


    public String getModeName() {
        return modeName;
    }


}
