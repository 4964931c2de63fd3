/*
 * Adds the name of the default locale's language, for full snapshots only.
 */
package net.quaritor.mobicontrol.snapshot2;

import java.util.Locale;

import net.quaritor.mobicontrol.util.KeyValueStore;

public class DisplayLanguageProvider implements SnapshotItem {
    public static final String DISPLAY_LANGUAGE_KEY = "DeviceDisplayLanguage";

    @Override
    public void add(final KeyValueStore keyValueStore) throws SnapshotException {

        // getDisplayLanguage names the language in the default locale itself, for example English
        // for en_US. It gives an empty string when the locale has no language, and the value is
        // written even then.
        final String currentDisplayLanguage = Locale.getDefault().getDisplayLanguage();
        keyValueStore.putString(DISPLAY_LANGUAGE_KEY, currentDisplayLanguage);
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
