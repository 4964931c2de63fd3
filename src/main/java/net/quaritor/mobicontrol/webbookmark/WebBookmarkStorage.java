/*
 * Persists bookmarks in settings under two sections: the configured bookmarks in "WebBookmark" and
 * the set actually added in "WebBookmark_State". Each section holds a Count plus indexed Uri,
 * Title and Icon keys, and loadBookmarks reads either section the same way.
 */
package net.quaritor.mobicontrol.webbookmark;

import android.net.Uri;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;

public class WebBookmarkStorage {
    private static final String BOOKMARK_GROUP = "WebBookmark";
    private static final String STATE_GROUP = "WebBookmark_State";
    private static final String KEY_COUNT = "Count";
    private static final String KEY_URI = "Uri";
    private static final String KEY_TITLE = "Title";
    private static final String KEY_ICON = "Icon";

    private final SettingsStorage settings;
    private final Logger logger;

    @Inject
    public WebBookmarkStorage(SettingsStorage settings, Logger logger) {
        this.settings = settings;
        this.logger = logger;
    }

    public List<WebBookmark> getBookmarks() {
        return loadBookmarks(BOOKMARK_GROUP);
    }

    public void saveBookmarks(List<WebBookmark> bookmarks) {
        // Removing the whole section first means a shorter list leaves no stale indexed entries.
        // An empty list writes no Count, which reads back as zero bookmarks.
        settings.removeSection(STATE_GROUP); //clean
        if (!bookmarks.isEmpty()) {
            settings.putValue(SettingsKey.forNameAndKey(STATE_GROUP, KEY_COUNT), SettingsValue.fromInt(bookmarks.size()));

            for (int id = 0; id < bookmarks.size(); id++) {
                // The icon path is not saved in state, so state entries read back with an empty
                // icon path.
                settings.putValue(SettingsKey.forNameKeyAndIndex(STATE_GROUP, KEY_URI, id), SettingsValue.fromString(bookmarks.get(id).getUri().toString()));
                settings.putValue(SettingsKey.forNameKeyAndIndex(STATE_GROUP, KEY_TITLE, id), SettingsValue.fromString(bookmarks.get(id).getTitle()));
            }
        }
    }

    public List<WebBookmark> getBookmarkState() {
        return loadBookmarks(STATE_GROUP);
    }

    private List<WebBookmark> loadBookmarks(String groupName) {
        // A missing Count reads as 0, which gives an empty list.
        Integer count = settings.getValue(SettingsKey.forNameAndKey(groupName, KEY_COUNT)).getInteger().or(0);
        List<WebBookmark> bookmarks = new ArrayList<>(count);

        for (int id = 0; id < count; id++) {
            SettingsKey key = SettingsKey.forNameKeyAndIndex(groupName, KEY_URI, id);
            // Indices without a Uri are skipped, so Count 3 with no Uri at index 1 yields two
            // bookmarks.
            if (settings.getValue(key).isNull()) {
                logger.warningFormat("[WebBookmarkStorage][read] No uri for bookmark #%s", id);
                continue;
            }
            Uri uri = Uri.parse(settings.getValue(key).getString().get());
            // A missing title or icon reads back as an empty string.
            String title = settings.getValue(SettingsKey.forNameKeyAndIndex(groupName, KEY_TITLE, id)).getString().or("");
            String iconPath = settings.getValue(SettingsKey.forNameKeyAndIndex(groupName, KEY_ICON, id)).getString().or("");
            bookmarks.add(new WebBookmark(uri, title, iconPath));
        }
        return bookmarks;
    }

    public void clearState() {
        settings.removeSection(STATE_GROUP);
    }
}
