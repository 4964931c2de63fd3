package net.quaritor.mobicontrol.location;

import android.content.Context;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Handler;
import android.os.Message;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * Base of the location sources: subclasses register {@link LocationBasedListener}s with the
 * location manager; their fixes arrive on the given handler's thread and go to the listener
 * passed to {@link #start(LocationEventListener)}.
 */
public abstract class BaseLbsProvider implements LbsProvider {
    protected final Context context;
    protected final Logger logger;
    private final LbsSettings settings;
    private final LocationManager locationManager;
    private final Handler eventHandler;
    /**
     * Written under the lock in start and stop, but read on the handler thread without it, hence
     * volatile.
     */
    private volatile LocationEventListener eventListener;

    protected BaseLbsProvider(final Context context, final Handler handler, final Logger logger, final LbsSettings settings) {
        this.context = context;
        this.logger = logger;
        this.settings = settings;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The handler runs on the given handler's looper, so fixes reach the listener on that
        // thread, not on the thread that sent them.
        this.eventHandler = new Handler(handler.getLooper()) {
            @Override
            public void handleMessage(final Message msg) {
                // Read once into a local so a concurrent stop cannot null it between the check and
                // the call. Messages that arrive after stop are dropped.
                final LocationEventListener listener = eventListener;
                if (msg.what == LocationBasedListener.MSG_LOCATION && listener != null) {
                    listener.onLocationEvent((LocationEvent) msg.obj);
                }
            }
        };
    }

    @Override
    public synchronized void start(final LocationEventListener listener) {
        // Set before startInternal so the first fix already has a listener.
        eventListener = listener;
        startInternal();
    }

    @Override
    public synchronized void stop() {
        stopInternal();
        eventListener = null;
    }

    /**
     * Handler that passes the fixes of a {@link LocationBasedListener} on to the listener.
     */
    protected Handler getListener() {
        return eventHandler;
    }

    protected Handler getHandler() {
        return eventHandler;
    }

    protected LbsSettings getSettings() {
        return settings;
    }

    protected LocationManager getLocationManager() {
        return locationManager;
    }

    /**
     * The GPS provider, or null where the device has none.
     */
    protected LocationProvider getGpsProvider() {
        return locationManager == null ? null : locationManager.getProvider(LocationManager.GPS_PROVIDER);
    }

    protected void requestUpdates(final LocationProvider provider, final long minTime, final float minDistance,
                                  final LocationBasedListener listener) {
        // Callbacks are delivered on the event handler's looper, the same thread the listener is
        // called on.
        locationManager.requestLocationUpdates(provider.getName(), minTime, minDistance, listener, eventHandler.getLooper());
    }

    protected abstract void startInternal();

    protected abstract void stopInternal();
}
