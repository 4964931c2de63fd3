/*
 * Keeps launcher shortcuts in line with the configured web clips by sending install and uninstall
 * broadcasts. apply compares the clips saved as applied last time with the current configuration.
 * It uninstalls the dropped clips, installs every configured clip and saves the current set as the
 * new state. wipe uninstalls the configured clips and clears both stored sections.
 */
package net.quaritor.mobicontrol.webclip;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.storage.FileSystem;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.SubscriberMarker;
import net.quaritor.mobicontrol.processing.Policy;
import net.quaritor.mobicontrol.processing.PolicyException;
import net.quaritor.mobicontrol.resources2.DrawableIds;
import net.quaritor.mobicontrol.util.BitmapLoader;

import org.jetbrains.annotations.NotNull;

@SubscriberMarker
public class WebClipProcessor implements Policy {
    @Legacy
    static final String INSTALL_ACTION = "com.android.launcher.action.INSTALL_SHORTCUT";
    @Legacy
    static final String UNINSTALL_ACTION = "com.android.launcher.action.UNINSTALL_SHORTCUT";
    @Legacy
    static final String DUPLICATE_EXTRA = "duplicate";
    /**
     * Icon edge size in density-independent units; scaleIcon multiplies it by the display density
     * to get pixels.
     */
    private static final float ICON_SIZE = 48;
    private final Context context;
    private final WebClipStorage storage;
    private final FileSystem imageProvider;
    private final Logger logger;

    @Inject
    public WebClipProcessor(@NotNull Context context,
                            @NotNull WebClipStorage storage,
                            @NotNull FileSystem imageProvider,
                            @NotNull Logger logger) {
        this.context = context;
        this.storage = storage;
        this.imageProvider = imageProvider;
        this.logger = logger;
    }

    @Override
    public void apply() throws PolicyException {
        logger.debug("[WebClipProcessor][apply] Applying webclips");
        final Set<WebClip> clips = storage.loadClipsFromState();
        final List<WebClip> newClips = storage.loadClips();

        for (WebClip newClip : newClips) {
            // Afterwards clips holds only the previously applied clips that are no longer
            // configured. This mutates the fresh HashSet returned by loadClipsFromState. Because
            // equality includes the icon path, a clip whose icon changed is uninstalled here and
            // installed again below.
            if (clips.contains(newClip)) {
                clips.remove(newClip);
            }
        }

        removeShortcuts(clips);
        installShortcuts(newClips);
        // Saved last, so if an earlier step throws, the previously saved state is left in place.
        storage.saveState(Sets.newHashSet(newClips));
    }

    @Override
    public void rollback() throws PolicyException {
        // Do nothing.
    }

    @Override
    @Subscribe(targets = {@MessageTarget(topic = "net.quaritor.mobicontrol.agentWipe")})
    public void wipe() throws PolicyException {
        logger.debug("[WebClipProcessor][wipe] - begin");
        // Works from the configured clips rather than the saved state. Clearing both sections
        // afterwards means the next apply starts with nothing recorded as applied.
        final Collection<WebClip> clips = storage.loadClips();
        logger.debugFormat("[%s][wipe] - clips: %S", getClass().getSimpleName(), clips);
        
        for (WebClip clip : clips) {
            deleteShortcut(clip);
        }

        storage.clearClips();
        storage.clearState();
        logger.debugFormat("[%s][wipe] - end", getClass().getSimpleName());
    }
    
    private void removeShortcuts(Set<WebClip> clips) {
        for (WebClip clip : clips) {
            deleteShortcut(clip);
        }
    }

    private void installShortcuts(Collection<WebClip> clips) {
        for (WebClip clip : clips) {
            installShortcut(clip);
        }
    }

    @Legacy
    void installShortcut(WebClip clip) {
        logger.debugFormat("[WebClipProcessor][installShortcut] Creating shortcut %s", clip);
        final Intent shortCut = createShortcutIntent(clip);
        // A missing icon file falls back to the app's own icon resource.
        if (imageProvider.getFileWrapper(clip.getIconPath()).exists()) {
            Bitmap bitmap = BitmapLoader.loadScaledBitmap(clip.getIconPath(), ICON_SIZE, context);
            shortCut.putExtra(Intent.EXTRA_SHORTCUT_ICON, scaleIcon(bitmap));
        } else {
            shortCut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, DrawableIds.icon));
        }
        // Sent as false so the launcher does not add a second copy; apply reinstalls every
        // configured clip on each run.
        shortCut.putExtra(DUPLICATE_EXTRA, false);
        shortCut.setAction(INSTALL_ACTION);
        context.sendBroadcast(shortCut);
    }

    public Bitmap scaleIcon(Bitmap bitmap) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        float scaledImageSize = ICON_SIZE * context.getResources().getDisplayMetrics().density;
        // Icons smaller than the target in both dimensions are returned as they are, so icons are
        // never enlarged.
        if ((bitmapWidth < scaledImageSize) && (bitmapHeight < scaledImageSize)) {
            return bitmap;
        }
        int greaterDimension = (bitmapWidth > bitmapHeight) ? bitmapWidth : bitmapHeight;
        // Scaling by the longer side keeps the aspect ratio: at density 2 the target is 96 px, and
        // a 200x100 bitmap gets factor 0.48 and becomes 96x48.
        float scalingFactor = scaledImageSize / greaterDimension;
        logger.debugFormat("[WebClipProcessor][getIconImage] Scaling shortcut image factor=%s", scalingFactor);
        return Bitmap.createScaledBitmap(bitmap,
                (int) (scalingFactor * bitmapWidth),
                (int) (scalingFactor * bitmapHeight),
                true);
    }

    @Legacy
    void deleteShortcut(WebClip clip) {
        logger.debugFormat("[WebClipProcessor][deleteShortcut] Removing shortcut %s", clip);
        // Built by the same helper as installShortcut, so the name and target intent match those
        // of the installed shortcut.
        final Intent intent = createShortcutIntent(clip);
        intent.setAction(UNINSTALL_ACTION);

        context.sendBroadcast(intent);
    }

    private Intent createShortcutIntent(WebClip clip) {
        // The shortcut fires ACTION_VIEW on the clip's URL, so whatever app handles that URL opens
        // it.
        final Intent webpageIntent = new Intent(Intent.ACTION_VIEW);
        webpageIntent.setData(Uri.parse(clip.getUrl()));
        final Intent shortcut = new Intent();
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, webpageIntent);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, clip.getName());
        return shortcut;
    }
    
}
