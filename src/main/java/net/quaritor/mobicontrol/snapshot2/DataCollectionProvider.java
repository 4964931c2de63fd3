/*
 * Reports the sequence numbers of the DataCollection settings section under the DCRV key, using
 * the record parsing in BaseSequencedProvider.
 */
package net.quaritor.mobicontrol.snapshot2;

import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.KeyValueStore;

public class DataCollectionProvider extends BaseSequencedProvider {
    public static final String DCRV_KEY = "DCRV";
    public static final String DCRV_ALIAS = "DCRV";

    @Inject
    public DataCollectionProvider(final SettingsStorage settingsRepository) {
        super(settingsRepository);
    }

    @Override
    public void add(final KeyValueStore keyValueStore) {
        // An empty result means no R record carried a SEQ, and then the DCRV key is left out of
        // the snapshot entirely.
        final String s = getSequencedValues("DataCollection");
        if (!TextUtils.isEmpty(s)) {
            keyValueStore.putString(DCRV_KEY, s);
        }
    }
}
