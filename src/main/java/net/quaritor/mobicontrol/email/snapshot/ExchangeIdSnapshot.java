package net.quaritor.mobicontrol.email.snapshot;

import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.email.exchange.configuration.ExchangeConfigFactory;
import net.quaritor.mobicontrol.snapshot2.SnapshotItem;
import net.quaritor.mobicontrol.util.KeyValueStore;

/**
 * Adds the stored Exchange id to device snapshots, partial ones included.
 */
public class ExchangeIdSnapshot implements SnapshotItem {

    public static final String SNAPSHOT_KEY = "ExchangeIds";

    private final ExchangeConfigFactory exchangeConfig;

    @Inject
    ExchangeIdSnapshot(final ExchangeConfigFactory exchangeConfig) {
        this.exchangeConfig = exchangeConfig;
    }

    /**
     * Takes a snapshot of a MobiControlled device's Exchange Ids.
     * If present, Exchange Id is added to the snapshot.
     *
     * @param keyValueStore KeyValueStore to add Exchange Ids to
     */
    @Override
    public void add(final KeyValueStore keyValueStore) {
        final String exchangeId = exchangeConfig.getAllIds();
        // An empty or null id is left out instead of being stored as an empty value.
        if (!TextUtils.isEmpty(exchangeId)) {
            keyValueStore.putString(SNAPSHOT_KEY, exchangeId);
        }
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }

}
