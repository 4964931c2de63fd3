package net.quaritor.mobicontrol.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * Android location listener that hands each fix, as a {@link LocationEvent}, to the provider's
 * handler, which passes it to the provider's listener.
 */
public class LocationBasedListener implements LocationListener {
    /**
     * The only message the provider's handler acts on; any other what value is ignored.
     */
    static final int MSG_LOCATION = 1;

    private final boolean singleUpdate;
    private final Handler handler;
    private final Logger logger;
    /**
     * Only read when singleUpdate is true. It is never reset, so a single-update listener passes
     * on one fix for its lifetime.
     */
    private boolean delivered;

    /**
     * @param singleUpdate true to pass on the first fix only
     */
    public LocationBasedListener(final boolean singleUpdate, final Handler handler, final Logger logger) {
        this.singleUpdate = singleUpdate;
        this.handler = handler;
        this.logger = logger;
    }

    @Override
    public void onLocationChanged(final Location location) {
        if (singleUpdate && delivered) {
            return;
        }
        delivered = true;
        logger.debugFormat("[LocationBasedListener][onLocationChanged] %s", location);
        // Sent to the handler instead of called directly, so the provider's listener always runs
        // on the handler's thread.
        Message.obtain(handler, MSG_LOCATION, new LocationEvent(location)).sendToTarget();
    }

    @Override
    public void onStatusChanged(final String provider, final int status, final Bundle extras) {
        logger.debugFormat("[LocationBasedListener][onStatusChanged] provider=%s, status=%s", provider, status);
    }

    @Override
    public void onProviderEnabled(final String provider) {
        logger.debugFormat("[LocationBasedListener][onProviderEnabled] provider=%s", provider);
    }

    @Override
    public void onProviderDisabled(final String provider) {
        logger.debugFormat("[LocationBasedListener][onProviderDisabled] provider=%s", provider);
    }
}
