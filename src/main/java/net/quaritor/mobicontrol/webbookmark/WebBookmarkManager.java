/*
 * Adds and removes browser bookmarks through MiscPolicy. Adding substitutes variables in each icon
 * path, loads a scaled bitmap or falls back to the app icon, and keeps only the bookmarks the
 * policy accepted. Removal only logs each result.
 */
package net.quaritor.mobicontrol.webbookmark;

import android.app.enterprise.MiscPolicy;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.deviceinfo.VariableProcessor;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.resources2.DrawableIds;
import net.quaritor.mobicontrol.util.BitmapLoader;
import net.quaritor.mobicontrol.util.FileWrapper;

public class WebBookmarkManager {
    /**
     * Target size passed to BitmapLoader.loadScaledBitmap.
     */
    private static final int ICON_SIZE = 72;
    private final Context context;
    private final MiscPolicy miscPolicy;
    private final VariableProcessor iconResolver;
    private final Logger logger;

    @Inject
    public WebBookmarkManager(Context context, MiscPolicy miscPolicy, VariableProcessor iconResolver, Logger logger) {
        this.context = context;
        this.miscPolicy = miscPolicy;
        this.iconResolver = iconResolver;
        this.logger = logger;
    }

    /**
     * A failed delete does not stop the loop; the remaining bookmarks are still tried.
     */
    public void removeBookmarks(List<WebBookmark> bookmarks) {
        for (WebBookmark bookmark : bookmarks) {
            final boolean result = miscPolicy.deleteWebBookmark(bookmark.getUri(), bookmark.getTitle());
            logger.debugFormat("[WebBookmarkManager][removeBookmarks] Removing bookmark '%s' for '%s', result=%s", bookmark.getTitle(), bookmark.getUri(), result);
        }
    }

    /**
     * The returned list is what WebBookmarkPolicy saves as state, so bookmarks the policy rejected
     * are never removed later.
     */
    public List<WebBookmark> addBookmarks(List<WebBookmark> bookmarks) {
        List<WebBookmark> addedBookmarks = new ArrayList<>();
        for (WebBookmark bookmark : bookmarks) {
            Bitmap icon = loadIcon(iconResolver.substituteAll(bookmark.getIconPath()));
            final boolean result = miscPolicy.addWebBookmarkBitmap(bookmark.getUri(), bookmark.getTitle(), icon);
            logger.debugFormat("[WebBookmarkManager][setBookmarks] Adding bookmark '%s' for '%s', result=%s", bookmark.getTitle(), bookmark.getUri(), result);
            if(result) {
                addedBookmarks.add(bookmark);
            }
        }
        return addedBookmarks;
    }

    /**
     * Falls back to the bundled icon resource when the file does not exist or the loader returns
     * null.
     */
    private Bitmap loadIcon(String iconPath) {
        Optional<Bitmap> icon;
        if (new FileWrapper(new File(iconPath)).exists()) {
            icon = Optional.fromNullable(BitmapLoader.loadScaledBitmap(iconPath, ICON_SIZE, context));
        } else {
            icon = Optional.absent();
        }
        return icon.isPresent() ? icon.get() : BitmapFactory.decodeResource(context.getResources(), DrawableIds.icon);
    }

}
