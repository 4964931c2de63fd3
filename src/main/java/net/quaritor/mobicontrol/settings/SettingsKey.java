package net.quaritor.mobicontrol.settings;

import android.text.TextUtils;

import net.quaritor.mobicontrol.util.StringUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The type Settings key.
 */
public class SettingsKey {
    /**
     * Index -1 means no index; toKeyString appends only indexes of 0 or more.
     */
    public static final int NO_INDEX = -1;
    private final String name;
    private final String section;
    private final String key;
    private final int index;

    /**
     * Instantiates a new Settings key.
     *
     * @param name    the name
     * @param section the section
     * @param key     the key
     * @param index   the index
     */
    SettingsKey(@NotNull String name, @Nullable String section, @Nullable String key, int index) {
        this.name = name;
        this.section = section;
        this.key = key;
        this.index = index;
    }

    /**
     * For name settings key.
     *
     * @param name the name
     * @return the settings key
     */
    public static SettingsKey forName(String name) {
        return new SettingsKey(name, null, null, -1);
    }

    /**
     * For name and key settings key.
     *
     * @param name the name
     * @param key  the key
     * @return the settings key
     */
    public static SettingsKey forNameAndKey(String name, String key) {
        return new SettingsKey(name, null, key, -1);
    }

    /**
     * For name, key and index settings key.
     *
     * @param name  the name
     * @param key   the key
     * @param index the index
     * @return the settings key
     */
    public static SettingsKey forNameKeyAndIndex(String name, String key, int index) {
        return new SettingsKey(name, null, key, index);
    }

    /**
     * Gets name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets key.
     *
     * @return the key
     */
    public String getKey() {
        return key;
    }

    /**
     * With section settings key.
     *
     * @param section the section
     * @return the settings key
     */
    public SettingsKey withSection(String section) {
        return new SettingsKey(name, section, key, index);
    }

    /**
     * With key settings key.
     *
     * @param key the key
     * @return the settings key
     */
    public SettingsKey withKey(String key) {
        return new SettingsKey(name, section, key, index);
    }

    /**
     * With index settings key.
     *
     * @param index the index
     * @return the settings key
     */
    public SettingsKey withIndex(int index) {
        return new SettingsKey(name, section, key, index);
    }

    /**
     * Parse settings key string.
     *
     * @param key the key
     * @return the settings key
     */
    public static SettingsKey parse(String key) {
        // Accepts at most one dot; the result never has a section or an index. "a.b.c" throws,
        // "a.b" gives name "a" with key "b".
        String[] tokens = key.split("\\.");
        if (tokens.length > 2) {
            throw new IllegalArgumentException("Passed key parameter is not valid key string.");
        }

        if (tokens.length == 2) {
            return SettingsKey.forNameAndKey(tokens[0], tokens[1]);
        } else {
            return SettingsKey.forName(tokens[0]);
        }
    }

    /**
     * Convert this key into string representation
     *
     * @return the string
     */
    public String toKeyString() {
        // name, section, key and index give "name_section.key" followed by the index digits, e.g.
        // ("a","s","k",2) becomes "a_s.k2". No separator comes before the index.
        StringBuilder keyBuilder = new StringBuilder();
        keyBuilder.append(name);
        if (!TextUtils.isEmpty(section)) {
            keyBuilder.append('_').append(section);
        }

        if (!TextUtils.isEmpty(key)) {
            keyBuilder.append('.').append(key);
        }

        if (index > -1) {
            keyBuilder.append(index);
        }

        return keyBuilder.toString();
    }

    @Override
    public String toString() {
        return toKeyString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SettingsKey that = (SettingsKey) o;

        if (index != that.index) return false;
        if (key != null ? !key.equals(that.key) : that.key != null) return false;
        if (!name.equals(that.name)) return false;
        // A null section and an empty section are equal here, but hashCode gives null 0 and "" its
        // own hash, so two equal keys can hash differently.
        if (!StringUtils.nullToEmpty(section).equals(StringUtils.nullToEmpty(that.section))) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        result = 31 * result + (section != null ? section.hashCode() : 0);
        result = 31 * result + (key != null ? key.hashCode() : 0);
        result = 31 * result + index;

        return result;
    }
}
