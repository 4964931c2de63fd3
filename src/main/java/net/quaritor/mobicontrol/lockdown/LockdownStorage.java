/*
 * Gives typed access to the kiosk, speed and local lockdown settings, each with a default, and
 * builds and caches the portal and speed lockdown profiles from them. loadProfiles reads the Kiosk
 * and Speed sections, creates the profiles, renders each one to HTML through TemplateRenderer, and
 * stores the pages by profile id. getKioskProfile, getSpeedProfile and getKioskMenuHtml then serve
 * these cached results. The cache methods share this object's monitor, and setKioskEnabled uses
 * the same monitor to wake waiting threads after it writes the flag.
 */
package net.quaritor.mobicontrol.lockdown;

import android.text.TextUtils;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.quaritor.comm.AgentConstants;
import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.storage.DeviceEnvironment;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.lockdown.template.MenuItem;
import net.quaritor.mobicontrol.lockdown.template.TemplateRenderer;
import net.quaritor.mobicontrol.lockdown.speed.SpeedLockdownProfile;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsSection;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;
import net.quaritor.mobicontrol.util.TimeUtils;

/**
 * Kiosk lockdown-related storage.
 *
 */
@Singleton
public class LockdownStorage {
    private static final String KEY_START_TIME = "StartTime";
    private static final String KEY_END_TIME = "EndTime";
    private static final String KEY_CURRENT_STATE = "CurrentState";
    private static final String KEY_SCRIPT_FILE = "ScriptFile";
    private static final String KEY_SCRIPT_DISENGAGE_FILE = "ScriptDisengageFile";

    public static final int KIOSK_MODE_COUNT = 3;
    public static final int MAX_MENU_PROFILES = 5;

    public static final boolean DEFAULT_SPEED_ENABLED = false;
    public static final boolean DEFAULT_STATUS_BAR_EXPANSION_DISABLED = true;
    public static final boolean DEFAULT_FULLSCREEN = false;
    public static final boolean DEFAULT_KIOSK_ENABLED = false;

    @Legacy public static final String LOCKDOWN_LOCAL_KEY = "LockdownLocal";
    @Legacy static final String KIOSK_KEY = "Kiosk";
    @Legacy static final String SPEED_KEY = "Speed";
    @Legacy static final String ENABLED_KEY = "Enabled";

    /**
     * Divisor for the raw Speed threshold string, so the stored text "38.876888" becomes the float
     * 20.0.
     */
    private static final float SPEED_SCALE = 1.9438444f;
    private static final String MENU_COUNT_KEY = "MnuNum";
    private static final String THRESHOLD_KEY = "Threshold";
    private static final String ENGAGE_KEY = "Engage";
    private static final String DISENGAGE_KEY = "Disengage";


    @Legacy static final SettingsKey LAUNCHERS_SETTING = SettingsKey
            .forNameAndKey(LOCKDOWN_LOCAL_KEY, "Launchers");
    @Legacy static final SettingsKey CURRENT_PROFILE_SETTING = SettingsKey
            .forNameAndKey(LOCKDOWN_LOCAL_KEY, "currentProfile");
    @Legacy static final SettingsKey KIOSK_ENABLED_SETTING = SettingsKey
            .forNameAndKey(KIOSK_KEY, ENABLED_KEY);
    @Legacy static final SettingsKey SAVE_FORM_DATA_SETTING = SettingsKey
            .forNameAndKey(KIOSK_KEY, "SaveFormData");
    @Legacy static final SettingsKey SAVE_PASSWORDS_SETTING = SettingsKey
            .forNameAndKey(KIOSK_KEY, "SavePasswords");
    @Legacy static final SettingsKey LOCATION_ENABLED_SETTING = SettingsKey
            .forNameAndKey(KIOSK_KEY, "LocationEnabled");

    @Legacy static final SettingsKey SPEED_ENABLED_SETTING = SettingsKey
            .forNameAndKey(SPEED_KEY, ENABLED_KEY);

    private static final SettingsKey HIDE_SYSTEM_BAR_SETTING = SettingsKey
            .forNameAndKey(KIOSK_KEY, "HideSystemBar");
    private static final SettingsKey DISABLE_STATUS_BAR_EXPANSION_SETTING = SettingsKey
            .forNameAndKey(KIOSK_KEY, "DisableStatusBarExpansion");
    private static final SettingsKey DISABLE_SETTINGS_CHANGES_SETTING = SettingsKey
            .forNameAndKey(KIOSK_KEY, "DisableSettingsChanges");
    private static final SettingsKey USE_FULLSCREEN_SETTING = SettingsKey
            .forNameAndKey(KIOSK_KEY, "useFullscreen");

    /**
     * Rendered HTML by profile id. Only loadProfiles fills it, so getKioskMenuHtml returns the
     * placeholder page until a load has run.
     */
    private final Map<Integer, String> kioskMenuPages = new HashMap<>();

    private final SettingsStorage settings;
    private final DeviceEnvironment deviceInfo;
    private final TemplateRenderer htmlBuilder;
    private final Logger logger;

    /**
     * Cached profiles, built lazily by loadProfiles. Both stay null while the Kiosk section is
     * empty, and speedProfile also stays null while speed is disabled.
     */
    private PortalLockdownProfile kioskProfile;
    private SpeedLockdownProfile speedProfile;

    @Inject
    public LockdownStorage(final SettingsStorage settings, final DeviceEnvironment deviceInfo,
                           final TemplateRenderer htmlBuilder, final Logger logger) {
        this.settings = settings;
        this.deviceInfo = deviceInfo;
        this.htmlBuilder = htmlBuilder;
        this.logger = logger;
    }

    public void saveActiveProfile(final LockdownProfile profile) {
        settings.putValue(
                CURRENT_PROFILE_SETTING, SettingsValue.fromInt(profile.getProfileId()));
    }

    public boolean isSpeedEnabled() {
        return settings.getValue(SPEED_ENABLED_SETTING)
                .getBoolean()
                .or(DEFAULT_SPEED_ENABLED);
    }

    /**
     * Returns an immutable copy of the stored array, or an empty collection when no launchers are
     * saved.
     */
    public ImmutableCollection<String> getLaunchers() {
        return ImmutableList.copyOf(
                settings.getValue(LAUNCHERS_SETTING)
                        .getAs(String[].class)
                        .or(new String[0]));
    }

    public void setLaunchers(List<String> packages) {
        String[] launchers = packages.toArray(new String[packages.size()]);
        settings.putValue(LAUNCHERS_SETTING, SettingsValue.fromObject(launchers));
    }

    public boolean isKioskEnabled() {
        return settings.getValue(KIOSK_ENABLED_SETTING)
                .getBoolean()
                .or(DEFAULT_KIOSK_ENABLED);
    }

    public void setKioskEnabled(final boolean enabled) {
        settings.putValue(KIOSK_ENABLED_SETTING, SettingsValue.fromBoolean(enabled));
        // The write happens before notifyAll, so any thread waiting on this storage's monitor sees
        // the new flag when it wakes.
        synchronized (this) {
            notifyAll();
        }
    }

    public boolean hasKioskProfile() {
        // A Kiosk section that exists but has no entries counts as no profile, and loadProfiles
        // then does nothing.
        return settings.getSection(KIOSK_KEY).size() != 0;
    }

    @Nullable
    public LockdownProfile getActiveProfile() {
        // A missing id defaults to the portal profile id 2. Any other stored value selects the
        // speed profile, which can be null, so 2 returns the kiosk profile and 5 returns the speed
        // profile.
        final int id = settings.getValue(CURRENT_PROFILE_SETTING).getInteger()
                .or(PortalLockdownProfile.PROFILE_ID);

        return id == PortalLockdownProfile.PROFILE_ID
                ? getKioskProfile()
                : getSpeedProfile();
    }

    public synchronized PortalLockdownProfile getKioskProfile() {
        // While the Kiosk section is empty, loadProfiles returns early and this method returns
        // null. It then tries the load again on each later call.
        if (kioskProfile == null) {
            loadProfiles();
        }

        return kioskProfile;
    }

    @Nullable
    public synchronized SpeedLockdownProfile getSpeedProfile() {
        // When speed is disabled, speedProfile stays null. Each call then reruns loadProfiles,
        // which rebuilds both profiles and renders their pages again.
        if (speedProfile == null) {
            loadProfiles();
        }

        return speedProfile;
    }

    public synchronized String getKioskMenuHtml(final LockdownProfile profile) {
        logger.debugFormat("[LockdownStorage][getKioskMenuHtml] getProfile %s", profile.getProfileId());

        // Only looks up pages that have already been rendered and never starts a load. A missing
        // id is logged and replaced with a fixed placeholder page.
        String localHtml = kioskMenuPages.get(profile.getProfileId());
        if (localHtml == null) {
            logger.errorFormat("[LockdownStorage][getKioskMenuHtml] Error in downloading the kioskMenuPages for profile [%s]", profile.getProfileId());
            localHtml = "<html><center><p>LockDown screen is not configured</p></html></center>";
        }

        return localHtml;
    }

    public boolean isHideSystemBar() {
        return settings.getValue(HIDE_SYSTEM_BAR_SETTING)
                .getBoolean()
                .or(false);
    }

    public boolean isStatusBarExpansionDisabled() {
        return settings.getValue(DISABLE_STATUS_BAR_EXPANSION_SETTING)
                .getBoolean()
                .or(DEFAULT_STATUS_BAR_EXPANSION_DISABLED);
    }

    public boolean isSettingsChangesDisabled() {
        return settings.getValue(DISABLE_SETTINGS_CHANGES_SETTING)
                .getBoolean()
                .or(false);
    }

    public boolean isFullscreen() {
        return settings.getValue(USE_FULLSCREEN_SETTING)
                .getBoolean()
                .or(DEFAULT_FULLSCREEN);
    }

    public String getCurrentProfileName() {
        // Reads the string stored under AgentConstants.KIOSK_ORIENTATION_SETTING, defaulting to
        // "unspecified".
        return settings.getValue(AgentConstants.KIOSK_ORIENTATION_SETTING)
                .getString()
                .or("unspecified");
    }

    /**
     * These three browser-related flags default to true when unset, unlike the false defaults of
     * the system bar and settings flags.
     */
    public boolean isSaveFormData() {
        return settings.getValue(SAVE_FORM_DATA_SETTING)
                .getBoolean()
                .or(true);
    }

    public boolean isSavePasswords() {
        return settings.getValue(SAVE_PASSWORDS_SETTING)
                .getBoolean()
                .or(true);
    }

    public boolean isLocationEnabled() {
        return settings.getValue(LOCATION_ENABLED_SETTING)
                .getBoolean()
                .or(true);
    }

    public synchronized void loadProfiles() {
        // An early return leaves the profiles and pages cached from earlier loads untouched.
        if (!hasKioskProfile()) {
            return;
        }

        kioskProfile = createKioskProfile();
        // The speed profile is built only when Speed/Enabled is true. Otherwise any earlier one is
        // dropped.
        speedProfile = isSpeedEnabled() ? createSpeedProfile() : null;

        // Cleared after both profiles are rebuilt, so a page is kept only for a profile that
        // exists after this load.
        kioskMenuPages.clear();

        final LockdownProfile[] profiles = {kioskProfile, speedProfile};
        for (final LockdownProfile profile : profiles) {
            if (profile != null) {
                final String html = htmlBuilder.render(profile);
                logger.debugFormat("[LockdownStorage][loadGeneralLockdownProfile] put in %s ", profile.getProfileId());
                kioskMenuPages.put(profile.getProfileId(), html);
            }
        }
    }

    public void clearKioskSettings() {
        // Only the stored sections are removed. The cached profiles and pages in memory stay, and
        // because loadProfiles skips empty Kiosk settings they are not reset by a later load.
        settings.removeSection(KIOSK_KEY);
        settings.removeSection(SPEED_KEY);
        settings.removeSection(LOCKDOWN_LOCAL_KEY);
    }

    private PortalLockdownProfile createKioskProfile() {
        final SettingsSection kioskSettings = settings.getSection(KIOSK_KEY);
        final List<MenuItem> menuItems = readMenuItems(kioskSettings);
        // The data directory becomes the profile's base, and PortalLockdownProfile appends its
        // portal file name to it.
        return new PortalLockdownProfile(menuItems, deviceInfo.getDataDirectory());
    }

    private SpeedLockdownProfile createSpeedProfile() {
        final SettingsSection speedSettings = settings.getSection(SPEED_KEY);

        final boolean speedEnable = speedSettings
                .getValue(ENABLED_KEY)
                .getBoolean()
                .or(false);

        // The threshold is stored as text and defaults to "0", which gives 0.0. Non-numeric text
        // makes Float.valueOf throw NumberFormatException out of loadProfiles.
        final float threshold = parseThreshold(speedSettings
                .getValue(THRESHOLD_KEY)
                .getString()
                .or("0"));

        final int engage = speedSettings
                .getValue(ENGAGE_KEY)
                .getInteger()
                .or(0);

        final int disengage = speedSettings
                .getValue(DISENGAGE_KEY)
                .getInteger()
                .or(0);

        // Both times go through parseTime, so absent values become 0 and "HH:MM" or plain seconds
        // are both accepted.
        final int startTime = parseTime(speedSettings
                .getValue(KEY_START_TIME));

        final int endTime = parseTime(speedSettings
                .getValue(KEY_END_TIME));

        final int currentState = speedSettings
                .getValue(KEY_CURRENT_STATE)
                .getInteger()
                .or(0);

        final String scriptFile = speedSettings
                .getValue(KEY_SCRIPT_FILE)
                .getString()
                .orNull();

        final String scriptDisengageFile = speedSettings
                .getValue(KEY_SCRIPT_DISENGAGE_FILE)
                .getString()
                .orNull();

        final List<MenuItem> menuItems = readMenuItems(speedSettings);
        return new SpeedLockdownProfile(menuItems, deviceInfo.getDataDirectory(), speedEnable, threshold,
                engage, disengage, startTime, endTime, currentState, scriptFile, scriptDisengageFile
        );
    }

    private static List<MenuItem> readMenuItems(final SettingsSection section) {
        final List<MenuItem> menuItems = new ArrayList<>();
        // MnuNum gives how many indexed items to read, from 0 to the count minus 1. A missing,
        // zero or negative count yields an empty list.
        final int number = section
                .getValue(MENU_COUNT_KEY)
                .getInteger()
                .or(0);

        for (int i = 0; i < number; i++) {
            final LockdownMenuItem item = new LockdownMenuItem(section, i);
            final MenuItem menuItem = MenuItem.create(
                    item.getName(), item.getPackageName(), item.getImagePath(), item.isVisible()
            );

            menuItems.add(menuItem);
        }

        return menuItems;
    }

    private static float parseThreshold(final String threshold) {
        return Float.valueOf(threshold) / SPEED_SCALE;
    }

    /**
     * Parses either "HH:MM" or a plain number of seconds.
     */
    private static int parseTime(final SettingsValue speedSetting) {
        final String time = speedSetting.getString().orNull();

        // An empty or absent string gives 0. A string with a colon is read at fixed positions, so
        // "08:30" passes hours 8 and minutes 30 to TimeUtils.toSeconds, and a one-digit hour such
        // as "8:30" makes parseInt throw. Otherwise the string is parsed as base-10 seconds, so
        // "3600" gives 3600.
        return TextUtils.isEmpty(time)
                ? 0
                : time.indexOf(':') != -1
                ? TimeUtils.toSeconds(
                Integer.parseInt(time.substring(0, 2)),
                Integer.parseInt(time.substring(3, 5)),
                0)
                : Integer.valueOf(time, 10);
    }
}
