/*
 * Base for snapshot items that report sequence numbers kept in a settings section. A subclass
 * passes a section name to getSequencedValues and adds the returned text to the snapshot itself,
 * and every subclass is in partial snapshots unless it overrides that.
 */
package net.quaritor.mobicontrol.snapshot2;

import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsSection;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.KeyValueStore;

public abstract class BaseSequencedProvider implements SnapshotItem {
    private static final String RECORD_PREFIX = "R";
    private final SettingsStorage settingsRepository;

    @Inject
    public BaseSequencedProvider(final SettingsStorage settingsRepository) {
        this.settingsRepository = settingsRepository;
    }

    /**
     * Only keys starting with the case-sensitive prefix R count. Each such value is parsed as a
     * nested key-value record, and its SEQ field is stored under the record key as an integer, so
     * R1 holding SEQ 7 gives R1 → 7. Records without SEQ are dropped, and a non-numeric SEQ makes
     * Integer.valueOf throw NumberFormatException.
     */
    protected String getSequencedValues(final String sectionName) {
        final SettingsSection section = settingsRepository.getSection(sectionName);
        final KeyValueStore result = new KeyValueStore();
        for (final String key : section.getKeys()) {
            final String value = section.getValue(key).getString().or("");
            if (key.startsWith(RECORD_PREFIX)) {
                final KeyValueStore keyValueStore = new KeyValueStore();
                keyValueStore.parse(value);
                final String seq = keyValueStore.getString("SEQ");
                if (!TextUtils.isEmpty(seq)) {
                    result.put(key, Integer.valueOf(seq));
                }
            }
        }
        // When no record had a SEQ, an empty string is returned rather than an empty record, so
        // callers can skip the field with an emptiness check.
        return result.count() > 0 ? result.describe() : "";
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }

}
