package net.quaritor.mobicontrol.lockdown.template;

import android.graphics.Bitmap;

/**
 * Interface which should be implemented by icon writers.
 */
public interface IconWriter {
    /**
     * save the passed {@link Bitmap} to the passed file name
     * @param fileName the target file
     * @param icon the icon to save
     * @return true if saving was successful, otherwise false
     */
    boolean save(String fileName, Bitmap icon);
}
