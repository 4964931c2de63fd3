package net.quaritor.mobicontrol.contentmgmt;

import android.webkit.MimeTypeMap;

import java.util.Locale;

import net.quaritor.mobicontrol.util.FileUtils2;

/**
 * The type of a content file, from its extension: its MIME type when one is known, else the
 * extension itself (empty when there is none).
 */
public final class ContentFileTypes {
    private ContentFileTypes() {
    }

    public static String getTypeName(final String file) {
        // A null file gives the empty extension. Lower-casing in Locale.US makes "JPG" and "jpg"
        // the same lookup key whatever the device locale is.
        final String extension = file == null ? "" : FileUtils2.getExtension(file).toLowerCase(Locale.US);
        final String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return mimeType == null ? extension : mimeType;
    }
}
