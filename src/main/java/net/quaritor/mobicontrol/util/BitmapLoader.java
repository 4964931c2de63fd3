package net.quaritor.mobicontrol.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads images from files without decoding them at a much larger size than needed.
 */
public final class BitmapLoader {

    private BitmapLoader() {
    }

    /**
     * Decodes the image file, sub-sampled by the largest power of two that keeps both sides at
     * least sizeDp (in pixels of the device's density). Null when the file is not an image.
     */
    public static Bitmap loadScaledBitmap(final String path, final float sizeDp, final Context context) {
        final int targetPixels = Math.round(sizeDp * context.getResources().getDisplayMetrics().density);
        final BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);

        int sampleSize = 1;
        // Doubles while halving again keeps both sides at the target or above; 1000x800 at target
        // 200 gives 2 (500x400), then 4 (250x200), then stops since 125 < 200. Without the first
        // check, a target of 0 never ends the loop.
        while (targetPixels > 0
                && bounds.outWidth / (sampleSize * 2) >= targetPixels
                && bounds.outHeight / (sampleSize * 2) >= targetPixels) {
            sampleSize *= 2;
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
