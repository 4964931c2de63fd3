/*
 * Contract for settings kept as single values addressed by SettingsKey and as named sections of
 * values; DatabaseSettingsStorage implements it on SQLite and SettingsStorageProvider supplies
 * that implementation.
 */
package net.quaritor.mobicontrol.settings;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Key value storage utility for application settings.
 */
public interface SettingsStorage {
    boolean putValue(@NotNull SettingsKey key,
                     @NotNull SettingsValue rawValue);

    @NotNull
    SettingsValue getValue(SettingsKey key);

    void removeValue(@NotNull SettingsKey key);

    @NotNull
    SettingsSection getSection(final String sectionName);

    List<SettingsSection> getSections();

    List<SettingsSection> getSectionsByPrefix(final String prefix);

    void removeSection(final String sectionName);

    void saveSection(final SettingsSection section);
}
