package net.quaritor.mobicontrol.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.inject.Inject;

/**
 * Reads the user's choice from the location providers enabled on the device.
 */
public class DefaultLbsSettings implements LbsSettings {
    private final LocationManager locationManager;

    @Inject
    public DefaultLbsSettings(final Context context) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public boolean isGpsSelected() {
        // With no location manager, both sources read as not selected.
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public boolean isNetworkSelected() {
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
