/*
 * Immutable value holding a bookmark's URI, title and icon path; WebBookmarkStorage builds it from
 * settings, and WebBookmarkManager passes its parts to MiscPolicy.
 */
package net.quaritor.mobicontrol.webbookmark;

import android.net.Uri;

public class WebBookmark {
    private final Uri uri;
    private final String title;
    private final String iconPath;

    public WebBookmark(Uri uri, String title, String iconPath) {
        this.uri = uri;
        this.title = title;
        this.iconPath = iconPath;
    }

    public Uri getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    public String getIconPath() {
        return iconPath;
    }
}
