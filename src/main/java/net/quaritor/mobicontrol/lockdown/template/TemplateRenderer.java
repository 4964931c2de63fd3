package net.quaritor.mobicontrol.lockdown.template;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.List;
import java.util.concurrent.Executor;

import net.quaritor.mobicontrol.storage.DeviceEnvironment;
import net.quaritor.mobicontrol.lockdown.LockdownProfile;
import net.quaritor.mobicontrol.lockdown.template.replacer.Replacer;
import net.quaritor.mobicontrol.lockdown.template.replacer.ReplacerFactory;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.util.Preconditions2;
import net.quaritor.mobicontrol.util.StreamUtils;

/**
 * Build the HTML Menu screen
 * <p>
 * Menu item information is supplied by {@link LockdownProfile}
 */
@Singleton
public class TemplateRenderer {

    public static final String NOT_CONFIGURED_HTML = "<html><center><p>LockDown screen is not configured</p></html></center>";

    private final Logger logger;

    private final PackageManager packageManager;

    private final DeviceEnvironment deviceEnvironment;

    private final IconWriter iconWriter;

    private final ReplacerFactory replacerFactory;

    private final Executor executor;

    final MessageBus broadcaster;

    /**
     * Constructor.
     *
     * @param logger
     *            The Log we want to use.
     * @param packageManager
     *            package manager instance
     * @param deviceEnvironment
     *            Provides the directory where icons are stored.
     * @param iconWriter
     *            writes the icons resolved for the menu items
     * @param replacerFactory
     *            the factory used to retrieve instances of replacers containing logic to build up the next html page
     * @param executor
     *            The executor to schedule icon writing.
     * @param broadcaster
     *            The broadcaster which is sending the refresh message
     */
    @Inject
    public TemplateRenderer(final Logger logger,
                            final PackageManager packageManager,
                            final DeviceEnvironment deviceEnvironment,
                            final IconWriter iconWriter,
                            final ReplacerFactory replacerFactory,
                            final Executor executor,
                            final MessageBus broadcaster) {
        Preconditions2.checkNotNull(replacerFactory, "you must specify a list of replacers for " + getClass().getName());
        Preconditions2.checkNotNull(packageManager, "you must set a packageManager with setPackageManager(PackageManager pm)");

        this.logger = logger;
        this.packageManager = packageManager;
        this.deviceEnvironment = deviceEnvironment;
        this.iconWriter = iconWriter;
        this.replacerFactory = replacerFactory;
        this.executor = executor;
        this.broadcaster = broadcaster;
    }

    private String applyReplacers(final InputStream inputStream, final List<MenuItem> menuItems, final List<Replacer> replacers) {
        // readStream closes the stream itself. On a read error it returns NOT_CONFIGURED_HTML,
        // which the replacers then process like a template.
        String stream = readStream(inputStream);
        // Replacers run in the list order from ReplacerFactory. Each one sees the output of the
        // previous one, so order changes the result.
        for (final Replacer replacer : replacers) {
            stream = replacer.replace(stream);
        }
        // Icons are written off the calling thread, so the HTML returned below may reference PNG
        // files that do not exist yet. The refresh message tells listeners to reload once at least
        // one icon has been written.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (generateIcons(menuItems)) {
                    broadcaster.sendMessage(Message2.create("net.quaritor.mobicontrol.lockdown.menu.refresh"));
                }
            }
        });

        return stream;
    }

    /**
     * Build the HTML Menu screen.
     * <p>
     * Replaces &lt;MCMenu&gt; &lt;Mcdisp&gt; tags with menu configuration from {@link LockdownProfile}
     *
     * @param profile the configuration from which menu entries are done
     * @return generated HTML menu
     */
    public String render(final LockdownProfile profile) {
        final String filename = profile.getBaseUrl();
        final List<MenuItem> menuItems = profile.getMenuItems();
        Preconditions2.checkNotNull((Object) filename, String.format("filename cannot be null [%s]", filename));
        BufferedInputStream bis = null;
        try {
            final File targetFile = new File(filename);
            // A missing template file is not treated as an error. The placeholder page is returned
            // instead of throwing.
            if (!targetFile.exists()) {
                logger.warningFormat("[%s] Error during reading template file : %s - does not exists", getClass(), filename);
                return NOT_CONFIGURED_HTML;
            }
            bis = new BufferedInputStream(new FileInputStream(targetFile));

            final List<Replacer> replacers = replacerFactory.createReplacers(profile);
            return applyReplacers(bis, menuItems, replacers);
        } catch (final IOException e) {
            logger.error("Error during reading template file (" + filename + ")", e);
            return NOT_CONFIGURED_HTML;
        } finally {
            // Also closes a stream readStream has already closed. closeQuietly makes the second
            // close harmless.
            StreamUtils.closeQuietly(bis);
        }
    }

    /**
     * Read the file from the passed {@link InputStream} and return it as a String.
     * <p>
     * Closes the given input stream.
     *
     * @param inputStream Input stream to read.
     * @return The string from the given input stream.
     */
    private String readStream(final InputStream inputStream) {
        Preconditions2.checkNotNull(inputStream, "Passed");

        try {
            final StringWriter stringWriter = new StringWriter();
            StreamUtils.copyToWriter(inputStream, stringWriter);
            return stringWriter.toString();
        } catch (final IOException e) {
            logger.error("IO Error during reading template file", e);
            return NOT_CONFIGURED_HTML;
        } finally {
            StreamUtils.closeQuietly(inputStream);
        }
    }

    private boolean generateIcons(final List<MenuItem> items) {

        // The download directory is concatenated directly with the file name, so it is expected to
        // end with a separator.
        final String downloadDir = deviceEnvironment.getDownloadDirectory();
        boolean isGenerated = false;
        for (final MenuItem menuItem : items) {

            // resolve the package name from the uri host; items without one get no icon
            final String packageName = menuItem.getPackageName();

            if (packageName == null) {
                logger.warningFormat("[MenuMarkupBuilder][GenerateIcons] failed to resolve packageName for menu item [%s]", menuItem.getDisplayName());
                continue;
            }

            // Yields e.g. "/dl/" + "com.example.app" + ".png" = "/dl/com.example.app.png".
            // ExeIconReplacer emits the same "<package>.png" name.
            String destinationPath = downloadDir + packageName + ".png";

            // we can not use :menuItem.getImageName(), it will return a path to the icon instead of the package name
            File file = new File(destinationPath);

            // Existing icons are never regenerated, so an icon that changes after the first write
            // keeps its old file.
            if (!file.exists()) {
                final Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.setPackage(packageName);
                // Only the first matching main activity supplies the icon.
                final List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
                ResolveInfo resolveInfo = null;
                if (activities != null && !activities.isEmpty()) {
                    resolveInfo = activities.get(0);
                }

                Bitmap bitmap = null;
                if (resolveInfo != null) {
                    // Bitmap icons are used directly. Other drawable types are drawn onto a new
                    // bitmap at their intrinsic size.
                    final Drawable icon = resolveInfo.loadIcon(packageManager);
                    if (icon instanceof BitmapDrawable) {
                        bitmap = ((BitmapDrawable) icon).getBitmap();
                    } else if (icon != null && icon.getIntrinsicWidth() > 0 && icon.getIntrinsicHeight() > 0) {
                        bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                        final Canvas canvas = new Canvas(bitmap);
                        icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        icon.draw(canvas);
                    }
                }
                if (bitmap != null) {
                    // Holds only the last save result, so an earlier success can be overwritten by
                    // a later failure and suppress the refresh.
                    isGenerated = iconWriter.save(destinationPath, bitmap);
                } else {
                    logger.warning("[MenuMarkupBuilder][GenerateIcons] unable to write icon to file because it is null: " + packageName);
                }
            }
        }
        return isGenerated;
    }

}
