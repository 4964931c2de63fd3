/*
 * Finds setup values for the agent and parses them into a KeyValueStore through IniReader. A
 * setup.ini packaged in the app's assets is preferred. Otherwise it looks for a file, whose name
 * comes from a string resource, first in the external storage root and then in the public
 * Downloads directory. readSetup returns an empty store when neither exists or the asset cannot be
 * read, and AgentManager imports whatever it returns.
 */
package net.quaritor.mobicontrol.agent;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.util.FileUtils2;
import net.quaritor.mobicontrol.util.KeyValueStore;

import org.jetbrains.annotations.NotNull;

public class SetupFileFinder {

    private static final String SETUP_FILE_NAME = "setup.ini";

    private final Context context;
    private final String setupFilePath;
    private final Logger logger;

    @Inject
    public SetupFileFinder(final Context context,
                           final Logger logger) {
        this.context = context;
        // Resolved once at construction, and every later search uses this relative name.
        this.setupFilePath = context.getResources().getString(StringResourceIds.setupfile);
        this.logger = logger;

        logger.debugFormat("[McSetupFinder] branded file: %s", setupFilePath);
    }

    /**
     * @return true if setup settings are provided.
     */
    public boolean hasSetupFile() {
        // Scans the directories again on each call, and readSetupFile scans once more, so the file
        // found can change between the two calls.
        return !TextUtils.isEmpty(findSetupFile(setupFilePath));
    }

    public KeyValueStore readSetup() {
        KeyValueStore setupSettings = new KeyValueStore();
        // When the asset opens, any external setup file is ignored.
        if (isSetupInAssets()) {
            logger.debug("[McSetupFinder][readMcSetup] Start reading Assets");
            setupSettings = readFromAssets(context);
        } else if (hasSetupFile()) {
            logger.debug("[McSetupFinder][readMcSetup] Start reading mcSetup.ini file");
            setupSettings = readSetupFile();
        }
        return setupSettings;
    }

    private InputStream openSetupAsset() throws IOException {
        return (context != null) ? context.getAssets().open(SETUP_FILE_NAME) : null;
    }

    /**
     * Opens the asset a second time only to detect its encoding; the parse in readFromAssets uses
     * a separate stream.
     */
    private static String readAssetFile(final Context ctx, final String assetFile) throws IOException {
        final AssetManager am = ctx.getAssets();
        return FileUtils2.detectEncoding(am.open(assetFile));
    }

    // In the first directory holding the setup file, the last existing "name (1).ini", "name (2).ini", ...
    // wins over the plain file; an empty string means no setup file was found.
    private static String findSetupFile(String setupFilePath) {
        String foundPath = "";
        final File[] possibleDirs =
                new File[]{
                        Environment.getExternalStorageDirectory(),
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                };

        for (File dir : possibleDirs) {
            final StringBuilder dirPath = new StringBuilder();
            dirPath.append(dir.toString());
            dirPath.append('/');
            final String currentPath = dirPath.toString() + setupFilePath;
            File tmpsetupFile = new File(currentPath);
            if (tmpsetupFile.exists() && tmpsetupFile.isFile()) {
                final StringBuilder numberedPath = new StringBuilder();
                foundPath = currentPath;
                // For a name such as "agent.ini", the base is the text before the first dot, so
                // the loop probes "agent (1).ini", "agent (2).ini" and so on, always with the .ini
                // extension. If only (1) and (2) exist, it stops at (3) and returns the (2) path.
                // Returning ends the whole search, so Downloads is never checked once the root
                // directory holds the file.
                for (int i = 1; ; i++) {
                    numberedPath.append(dirPath);
                    numberedPath.append(setupFilePath.substring(0, setupFilePath.indexOf(".")));
                    numberedPath.append(' ');
                    numberedPath.append('(');
                    numberedPath.append(String.valueOf(i));
                    numberedPath.append(')');
                    numberedPath.append(".ini");
                    tmpsetupFile = new File(numberedPath.toString());
                    if (!tmpsetupFile.exists() || !tmpsetupFile.isFile()) {
                        return foundPath;
                    }
                    foundPath = numberedPath.toString();
                    // Cleared so the next probe builds a fresh path from the directory prefix.
                    numberedPath.setLength(0);
                }
            }
        }
        return foundPath;
    }

    private KeyValueStore readFromAssets(final Context ctx) {
        KeyValueStore result;
        try {
            final InputStream is = openSetupAsset();
            final String enc = readAssetFile(ctx, SETUP_FILE_NAME);
            // An I/O failure while opening or parsing is logged and yields an empty store rather
            // than an exception.
            result = IniReader.parseIni(enc, is);
        } catch (IOException e) {
            logger.warning("[McSetupFinder][readFromAssets] error in reading Assets");
            result = new KeyValueStore();
        }
        return result;
    }

    private boolean isSetupInAssets() {
        InputStream stream = null;
        try {
            stream = context.getAssets().open(SETUP_FILE_NAME);
        } catch (IOException e) {
            logger.warning("[McSetupFinder][isMcSetupPresentInAssets] error in reading Assets");
        }
        return (stream != null);
    }

    @NotNull
    public  KeyValueStore readSetupFile() {
        KeyValueStore setupFile = new KeyValueStore();
        try {
            final String currentSetupFile = findSetupFile(setupFilePath);
            if (!TextUtils.isEmpty(currentSetupFile)) {
                // Unlike the asset path, a read failure here is rethrown as IllegalStateException;
                // when no file is found, the empty store is returned.
                setupFile = IniReader.readIniFile(currentSetupFile);
            }
        } catch (IOException e) {
            throw new IllegalStateException("mcsetup.ini failed", e);
        }
        return setupFile;
    }
}
