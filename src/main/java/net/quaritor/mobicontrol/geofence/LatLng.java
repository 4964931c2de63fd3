/*
 * An immutable latitude/longitude pair in degrees. fromLocation copies the coordinates of an
 * Android Location, which is how the best fix is saved as the last location.
 */
package net.quaritor.mobicontrol.geofence;

import android.location.Location;

import net.quaritor.mobicontrol.util.Preconditions2;

/**
 * A pair of latitude/longitude coordinates, stored as degrees.
 */
public class LatLng {

    private final double latitude;
    private final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public static LatLng fromLocation(Location loc) {
        // A null location fails this check before any coordinate is read.
        Preconditions2.checkNotNull(loc, "loc parameter can't be null.");
        return new LatLng(loc.getLatitude(), loc.getLongitude());
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
