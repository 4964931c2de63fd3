/*
 * Writes a Bitmap to the named file as PNG: save opens the file, compresses the icon into it and
 * closes the stream in every case, logging an IOException and returning false instead of throwing.
 */
package net.quaritor.mobicontrol.lockdown.template;

import android.graphics.Bitmap;

import com.google.inject.Inject;

import java.io.FileOutputStream;
import java.io.IOException;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Preconditions2;
import net.quaritor.mobicontrol.util.StreamUtils;

/**
 * Implementation of {@link IconWriter} save the passed icon to a file
 *
 * @see IconWriter
 */
public class FileIconWriter implements IconWriter {

    /**
     * Passed to Bitmap.compress; PNG is lossless, so Android ignores this quality hint.
     */
    private static final int QUALITY = 90;

    private final Logger logger;

    @Inject
    public FileIconWriter(final Logger logger) {
        Preconditions2.checkNotNull(logger, "logger parameter can't be null.");

        this.logger = logger;
    }

    @Override
    public boolean save(final String fileName, final Bitmap icon) {
        Preconditions2.checkNotNull(icon, "passed icon cannot be null");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(fileName);
            // True is returned once compress returns without throwing; a target that cannot be
            // opened fails in the FileOutputStream constructor.
            icon.compress(Bitmap.CompressFormat.PNG, QUALITY, fos);
            return true;
        } catch (final IOException e) {
            logger.error("[FileStreamWriter][writeIconToFile] Unable to save Image to file", e);
            return false;
        } finally {
            StreamUtils.closeQuietly(fos);
        }
    }
}
