package net.quaritor.mobicontrol.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;

import com.google.common.base.Optional;

/**
 * Turns a Bundle into Base64 text through a Parcel, and back.
 */
public final class BundleSerializer {

    private BundleSerializer() {
    }

    public static String toBase64(final Bundle bundle) {
        final Parcel parcel = Parcel.obtain();
        try {
            bundle.writeToParcel(parcel, 0);
            // NO_WRAP keeps the text on one line; fromBase64 decodes with the same flag.
            return Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP);
        } finally {
            // Parcels come from a pool and are recycled even when writing fails.
            parcel.recycle();
        }
    }

    /**
     * The bundle read back with the context's class loader, or absent when the text is not a
     * serialized bundle.
     */
    public static Optional<Bundle> fromBase64(final Context context, final String base64) {
        if (base64 == null || base64.length() == 0) {
            return Optional.absent();
        }
        final Parcel parcel = Parcel.obtain();
        try {
            final byte[] data = Base64.decode(base64, Base64.NO_WRAP);
            parcel.unmarshall(data, 0, data.length);
            // Rewinds after unmarshall, which leaves the position at the end of the data.
            parcel.setDataPosition(0);
            // The context's class loader lets app-defined Parcelable values in the bundle be
            // found.
            final Bundle bundle = parcel.readBundle(context.getClassLoader());
            return Optional.fromNullable(bundle);
        } catch (RuntimeException e) {
            return Optional.absent();
        } finally {
            parcel.recycle();
        }
    }
}
