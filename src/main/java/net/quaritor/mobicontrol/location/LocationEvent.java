package net.quaritor.mobicontrol.location;

import android.location.Location;

import org.jetbrains.annotations.Nullable;

/**
 * One update from a location provider; it may carry no fix.
 */
public class LocationEvent {
    private final Location location;

    public LocationEvent(@Nullable final Location location) {
        this.location = location;
    }

    @Nullable
    public Location getLocation() {
        return location;
    }

    /**
     * Check this before getLocation, which returns null for an update without a fix.
     */
    public boolean hasLocation() {
        return location != null;
    }

    @Override
    public String toString() {
        return "LocationEvent{location=" + location + '}';
    }
}
