/*
 * Opens an APK file and returns the package attribute from its manifest's root tag, or null.
 * getPackageName wraps readPackageName, which builds a fresh AssetManager and registers the file
 * with it through addAssetPath to get a cookie. parseManifest uses that cookie to open the binary
 * manifest as an XML parser, and findPackageAttribute walks the parser's events until it reaches
 * the manifest start tag. Any exception along the way is logged and turned into a null result
 * instead of being thrown.
 */
package net.quaritor.mobicontrol.apk;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.inject.Inject;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the package name declared in an APK's manifest without installing it, by adding the file
 * to an asset manager of its own.
 */
public class PackageNameReader {
    private static final String MANIFEST_TAG = "manifest";

    private static final String PACKAGE_ATTRIBUTE = "package";

    private static final String MANIFEST_FILE_NAME = "AndroidManifest.xml";

    private final Context context;

    @Inject
    public PackageNameReader(Context context) {
        this.context = context;
    }

    /**
     * Returns null both when the file has no readable manifest and when reflection or parsing
     * throws. The catch also covers the reflective lookups in readPackageName, so a missing hidden
     * constructor or method yields null, not a crash.
     */
    @Nullable
    public String getPackageName(@NotNull String filePath) {
        String packageName = null;
        try {
            packageName = readPackageName(filePath);
        } catch (Exception ex) {
            Log.e("soti", "Failed to parse manifest");
        }
        return packageName;
    }

    private String readPackageName(String filePath) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException, InstantiationException {
        // An asset manager of its own (its constructor is hidden too), closed after parsing, so
        // the app's assets never hold the APK.
        AssetManager assetManager = AssetManager.class.getDeclaredConstructor().newInstance();
        try {
            // The cookie is passed on unchecked; parseManifest treats a value of zero or below as
            // "no package".
            int cookie = addAssetPath(filePath, assetManager);

            return parseManifest(cookie, assetManager);
        } finally {
            assetManager.close();
        }
    }

    @Nullable
    private static String parseManifest(int cookie, AssetManager assets) {
        String packageName = null;
        // A non-positive cookie skips parsing entirely and returns null.
        if (cookie > 0) {
            XmlResourceParser parser = null;
            try {
                parser = assets.openXmlResourceParser(cookie, MANIFEST_FILE_NAME);
                packageName = findPackageAttribute(parser);
            } catch (Exception ex) {
                Log.e("soti", "Cannot parse", ex);
            } finally {
                // The parser is closed even when findPackageAttribute throws; the asset manager it
                // came from is closed by readPackageName afterwards.
                if (parser != null) {
                    parser.close();
                }
            }
        }
        return packageName;
    }

    @Nullable
    private static String findPackageAttribute(XmlPullParser parser) throws XmlPullParserException, IOException {
        int event;
        String packageName = null;
        // Stops at the first manifest start tag, so nested tags are never read; if the document
        // ends without one, null is returned. Passing a null namespace to getAttributeValue
        // matches the unprefixed package attribute, and it gives null when that attribute is
        // absent.
        while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG && MANIFEST_TAG.equals(parser.getName())) {
                packageName = parser.getAttributeValue(null, PACKAGE_ATTRIBUTE);
                break;
            }
        }
        return packageName;
    }

    // AssetManager.addAssetPath is hidden, so it is called through reflection
    private static int addAssetPath(String path, AssetManager assetManager)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Method method = assetManager.getClass().getDeclaredMethod("addAssetPath", String.class);
        return (Integer) method.invoke(assetManager, path);
    }
}
