/*
 * Holds the key/value pairs of one named settings section in memory, as read from or written to
 * SettingsStorage under the section's name. Values can be copied into a child section, listed,
 * looked up with an empty fallback, and reduced to a SHA-1 checksum that does not depend on
 * insertion order.
 */
package net.quaritor.mobicontrol.settings;

import com.google.common.base.Optional;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quaritor.mobicontrol.util.Preconditions2;
import net.quaritor.mobicontrol.util.StringUtils;

import org.jetbrains.annotations.NotNull;

/**
 * A named group of settings values.
 */
public class SettingsSection {
    private final String name;
    private final Map<String, SettingsValue> values;

    public SettingsSection(final String name) {
        Preconditions2.checkNotEmpty(name, "Name should not be null or empty");

        this.name = name;
        this.values = new HashMap<String, SettingsValue>();
    }

    /**
     * Copies the parent's map, so later puts on either section do not show in the other; the
     * SettingsValue objects themselves are shared, and their final string field keeps them
     * unchanged.
     */
    public SettingsSection(String name, SettingsSection parent) {
        Preconditions2.checkNotNull(parent);
        this.name = name;
        this.values = new HashMap<String, SettingsValue>(parent.values);
    }

    public String getName() {
        return name;
    }

    public SettingsSection createChild(String name) {
        return new SettingsSection(name, this);
    }

    public Set<String> getKeys() {
        return Collections.unmodifiableSet(values.keySet());
    }

    @NotNull
    public SettingsValue getValue(final String key) {
        // A missing key yields the shared empty value instead of null.
        return values.containsKey(key) ? values.get(key) : SettingsValue.empty();
    }

    public void putValue(final String item, final SettingsValue value) {
        values.put(item, value);
    }

    public int size() {
        return values.size();
    }

    /**
     * Computes SHA-1 of the section's values, taken in the order of their sorted keys.
     *
     * @return string representation of sha-1 data checksum
     */
    public String computeHash() {
        try {
            MessageDigest digest = MessageDigest.getInstance("sha-1");
            List<String> keys = new ArrayList<String>(values.keySet());
            // Sorting makes the digest independent of HashMap iteration order. Only value bytes
            // enter it, in the platform default charset, so {a:"xy"} and {a:"x", b:"y"} hash the
            // same, and values with no string add nothing.
            Collections.sort(keys);
            for (String key : keys) {
                Optional<String> value = values.get(key).getString();
                if (value.isPresent()) {
                    digest.update(value.get().getBytes());
                }
            }

            return StringUtils.toHexString(digest.digest());
        } catch (NoSuchAlgorithmException exception) {
            throw new IllegalStateException(exception);
        }
    }

    public Collection<SettingsValue> getValues() {
        return Collections.unmodifiableCollection(values.values());
    }
}
