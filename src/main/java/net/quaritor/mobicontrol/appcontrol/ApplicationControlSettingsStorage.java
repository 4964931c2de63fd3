/*
 * Converts between the stored app-control settings of each container and ApplicationList values.
 * The settings live in a section named from SECTION_PRC and the container id, and a Mode key
 * scoped to the same container holds an integer mode. getContainerSettings gathers the string
 * values of keys starting with KEY_PRC_HEAD and pairs them with the mode from getMode.
 * writeSettings copies an incoming key/value store into the container's section. cleanupSettings
 * removes both the mode and the section.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsSection;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;
import net.quaritor.mobicontrol.util.KeyValueStore;

import org.jetbrains.annotations.NotNull;

/**
 * Container for storing application control settings per {@link Container}.
 *
 */
public class ApplicationControlSettingsStorage {

    @Legacy
    public static final String CONTAINER_ID = "ContainerId";

    @Legacy
    static final String KEY_PRC_HEAD = "PRC";
    @Legacy
    static final String SECTION_PRC = "PRCList";
    @Legacy
    static final SettingsKey KEY_MODE = SettingsKey.forNameAndKey(SECTION_PRC, "Mode");

    private final SettingsStorage settingsStorage;
    private final Logger logger;

    @Inject
    public ApplicationControlSettingsStorage(@NotNull final SettingsStorage settingsStorage, @NotNull final Logger logger) {
        this.settingsStorage = settingsStorage;
        this.logger = logger;
    }

    /**
     * Gets the settings for {@link Container}.
     *
     * @param container to read the settings for
     * @return settings read from AW storage, not {@code null}
     */
    @NotNull
    public ApplicationList getContainerSettings(@NotNull final Container container) {
        logger.debugFormat("[%s][getContainerSettings] - begin - container: %s", getClass().getName(), container);

        // The section key combines SECTION_PRC with the container id, so each container reads its
        // own section. writeSettings and cleanupSettings build the same key.
        final SettingsSection section = settingsStorage.getSection(SettingsKey.forName(SECTION_PRC).withSection(container.getContainerId()).toKeyString());
        final List<String> appList = new ArrayList<>();

        for (final String key : section.getKeys()) {
            // Only keys with the KEY_PRC_HEAD prefix count as app entries. For example, keys
            // PRC0=com.a, PRC1=com.b and Mode give the list [com.a, com.b].
            if (key.startsWith(KEY_PRC_HEAD)) {
                final Optional<String> appNameOptional = section.getValue(key).getString();
                // An entry with the prefix but no string value is skipped, not added as null.
                if (appNameOptional.isPresent()) {
                    appList.add(appNameOptional.get());
                }
            }
        }

        logger.debugFormat("[%s][getContainerSettings] - end - result: %s", getClass().getName(), appList);
        return ApplicationList.of(container, getMode(container), appList);
    }

    @NotNull
    private Optional<ProgramControlMode> getMode(@NotNull final Container container) {
        logger.debugFormat("[%s][getMode] - begin - container: %s", getClass().getName(), container);

        final SettingsValue settingsValue = settingsStorage.getValue(KEY_MODE.withSection(container.getContainerId()));
        // A missing or non-integer mode falls back to 0 and is then converted by fromInt, which
        // can yield an absent mode.
        final Integer modeId = settingsValue.getInteger().or(0);
        final Optional<ProgramControlMode> programControlMode = ProgramControlMode.fromInt(modeId);

        logger.debugFormat("[%s][getMode] - end - programControlMode: %s", getClass().getName(), programControlMode);
        return programControlMode;
    }

    /**
     * Wipes settings for container if no mode is stored or the stored mode matches the list's mode.
     *
     * @param applicationList to wipe all settings for the {@link Container}
     */
    public void cleanupSettings(@NotNull final ApplicationList applicationList) {
        final Optional<ProgramControlMode> currentMode = getMode(applicationList.getContainer());

        // Suppose the list is in Blacklist mode but the stored mode is now another one. Then
        // nothing is removed, so the settings of the newer mode survive.
        final boolean isContextWipe = (!currentMode.isPresent()) || applicationList.isSameMode(currentMode.get());

        if (isContextWipe) {
            final String containerId = applicationList.getContainer().getContainerId();
            // Both the mode value and the whole app section are removed. After this,
            // getContainerSettings returns an empty list for the container.
            settingsStorage.removeValue(KEY_MODE.withSection(containerId));
            settingsStorage.removeSection(SettingsKey.forName(SECTION_PRC).withSection(containerId).toKeyString());
        }
    }

    public void writeSettings(final KeyValueStore settings) {
        // When ContainerId is absent, the values are written under Container.empty() instead.
        final String containerId = settings.getString(CONTAINER_ID);
        final Container container = containerId == null ? Container.empty() : Container.of(containerId);

        // Each entry is stored as its toString() under the container's section, including the
        // ContainerId entry itself. For example, {ContainerId: c1, PRC0: com.a} writes two values
        // for c1. Keys already stored but missing from the store are left in place.
        for (final Map.Entry<String, Object> e : settings.getValues().entrySet()) {
            final String key = e.getKey();
            final Object value = e.getValue();
            settingsStorage.putValue(SettingsKey.forNameAndKey(SettingsKey.forName(SECTION_PRC).withSection(container.getContainerId()).toKeyString(), key), SettingsValue.fromString(value.toString()));
        }
    }
}
