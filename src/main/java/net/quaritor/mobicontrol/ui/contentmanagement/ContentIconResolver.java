package net.quaritor.mobicontrol.ui.contentmanagement;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.quaritor.mobicontrol.resources2.DrawableIds;

/**
 * Picks the content library icon of a file from its extension; unknown or missing extensions get
 * the default icon.
 */
final class ContentIconResolver {

    private static final Map<String, Integer> ICONS = new HashMap<>();

    static {
        put(DrawableIds.app_pdf, "pdf");
        put(DrawableIds.app_word, "doc", "docx", "rtf", "odt");
        put(DrawableIds.app_excel, "xls", "xlsx", "csv", "ods");
        put(DrawableIds.app_powerpoint, "ppt", "pptx", "pps", "ppsx", "odp");
        put(DrawableIds.app_notepad, "txt", "log", "ini", "xml", "htm", "html");
        put(DrawableIds.app_picture, "jpg", "jpeg", "png", "gif", "bmp", "webp");
        put(DrawableIds.app_music, "mp3", "wav", "ogg", "m4a", "aac", "wma", "flac");
        put(DrawableIds.app_video, "mp4", "3gp", "avi", "mkv", "mov", "wmv", "webm");
    }

    private ContentIconResolver() {
    }

    private static void put(final int icon, final String... extensions) {
        for (final String extension : extensions) {
            // Keys must be lowercase, since look-ups lowercase the extension; an extension listed
            // twice keeps its last icon.
            ICONS.put(extension, icon);
        }
    }

    static int iconFor(final String filePath) {
        if (filePath != null) {
            final int dot = filePath.lastIndexOf('.');
            // Needs a character after the last dot, so "file." and names without a dot get the
            // default icon; "a.tar.gz" looks up "gz".
            if (dot >= 0 && dot < filePath.length() - 1) {
                // Locale.US lowercasing makes "PDF" match "pdf" whatever the device locale.
                final Integer icon = ICONS.get(filePath.substring(dot + 1).toLowerCase(Locale.US));
                if (icon != null) {
                    return icon;
                }
            }
        }
        return DrawableIds.app_default;
    }
}
