package net.quaritor.mobicontrol.lockdown.kiosk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.google.inject.Inject;

import java.util.List;

/**
 * This handler opens specified file and tries to guess the type.
 * 
 * <p>
 * That means if HTML file is opened it will be rendered within kiosk browser, if
 * other file type is recognized then proper application is found and file is
 * open using that application.
 * </p>
 * 
 */
public class FileHandler2 extends UriLauncher {

    public static final String FILE = "file";
    private final MimeTypeMap mimeTypes = MimeTypeMap.getSingleton();

    @Inject
    protected FileHandler2(final Context context) {
        super(context);
    }

    @Override
    boolean handleUri(final Uri uri) {
        boolean processed = false;

        final String extension = getExtension(uri);
        if (!("html".equals(extension) || "htm".equals(extension))) {
            final Intent intent = buildViewIntent(uri, extension);
            startIntent(intent);
            processed = true;
        }
        return processed;

    }

    /**
     * The data and type are attached only when some activity accepts that MIME type. Otherwise the
     * intent carries no data.
     */
    private Intent buildViewIntent(final Uri uri, final String fileExtension) {
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        final String mimeType = mimeTypes.getMimeTypeFromExtension(fileExtension);
        if (canResolve(mimeType)) {
            intent.setDataAndType(uri, mimeType);
        }

        return intent;
    }

    /**
     * Lower-cases the last path segment and keeps the text after its last dot: "Report.PDF" gives
     * "pdf". A name with no dot gives the whole segment.
     */
    private static String getExtension(final Uri uri) {
        String segment = uri.getLastPathSegment();
        if (segment == null) {
            final List<String> pathSegments = uri.getPathSegments();
            if (pathSegments.isEmpty()) {
                segment = "";
            } else {
                segment = pathSegments.get(pathSegments.size());
            }
        }

        final String temp = segment.toLowerCase();
        return temp.substring(temp.lastIndexOf('.') + 1, temp.length());
    }

    /**
     * MATCH_DEFAULT_ONLY limits the check to activities that accept CATEGORY_DEFAULT, which is
     * what an implicit startActivity uses.
     */
    private boolean canResolve(final String mimeType) {
        final PackageManager pm = getContext().getPackageManager();
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType(mimeType);

        return !pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

}
