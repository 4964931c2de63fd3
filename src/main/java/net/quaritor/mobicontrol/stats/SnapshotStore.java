/*
 * Persists snapshots as settings sections, with one value per entry in the text form
 * index,count,time. Loading parses each value back into a TotalSnapshot, so a loaded snapshot's
 * total is its stored key-0 entry rather than a sum. Saving rebuilds the section from scratch.
 * Load and save synchronize on the store instance.
 */
package net.quaritor.mobicontrol.stats;

import android.text.TextUtils;

import com.google.inject.Inject;

import java.util.Map;

import net.quaritor.mobicontrol.settings.SettingsSection;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.Nullable;

public class SnapshotStore {
    private final SettingsStorage storage;
    private final Logger logger;

    @Inject
    SnapshotStore(final SettingsStorage storage, final Logger logger) {
        this.storage = storage;
        this.logger = logger;
    }

    @SuppressWarnings("squid:S2886")
    @Nullable
    public synchronized StatsSnapshot loadSnapshot(final String tag) {
        SettingsSection section = storage.getSection(tag);
        final MutableSnapshot stats = new TotalSnapshot(section.getKeys().size());
        // The setting keys themselves are not parsed; the entry index comes from the value text.
        for (String key : section.getKeys()) {
            final String value = section.getValue(key).getString().or("");
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            // stored as "index,count,time"
            final String[] parts = value.split(",");
            try {
                final int index = Integer.parseInt(parts[0]);
                final long count = Long.parseLong(parts[1]);
                final long time = Long.parseLong(parts[2]);
                stats.put(index, count, time);
            } catch (NumberFormatException e) {
                // A value with a non-numeric part is logged and skipped, and loading continues.
                logger.error("[loadSnapshot] Problem parsing value " + value, e);
            }
        }
        // Null only when the section has no values. A section whose values are all empty or
        // unparseable still yields an empty snapshot.
        return section.size() > 0 ? stats : null;
    }

    public synchronized void saveSnapshot(final String tag, final StatsSnapshot stats) {
        SettingsSection section = new SettingsSection(tag);
        for (Map.Entry<Integer, StatsValue> entry : stats.getEntries().entrySet()) {
            final StatsValue value = entry.getValue();
            // Entries whose count plus time is zero or less are not written. For id 5 with count 3
            // and time 120, the stored setting is key5 with the value 5,3,120.
            if (value.count() + value.time() <= 0) {
                continue;
            }
            final String line = entry.getKey().toString() + "," + value.count() + "," + value.time();
            section.putValue("key" + entry.getKey().toString(), SettingsValue.fromString(line));
        }
        storage.saveSection(section);
    }

    public void deleteSnapshot(final String tag) {
        storage.removeSection(tag);
    }
}
