/*
 * Collects one location fix per collection as a fixed-layout binary record. The constructor
 * creates a one-shot location client whose listener stores each received location under a lock and
 * wakes any waiting caller. collect starts the client with the configured timeout, waits until a
 * fix arrives or until ten seconds before that timeout, then serializes and clears the stored
 * location, returning an empty buffer when none came. reset stops and drops the client.
 */
package net.quaritor.mobicontrol.collector.impl;

import android.location.Location;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.collector.AbstractCollector;
import net.quaritor.mobicontrol.collector.CollectedItemType;
import net.quaritor.mobicontrol.collector.CollectionException;
import net.quaritor.mobicontrol.collector.CollectionResult;
import net.quaritor.mobicontrol.collector.LocationTimeoutSettings;
import net.quaritor.mobicontrol.location.LbsProvider;
import net.quaritor.mobicontrol.location.LocationEvent;
import net.quaritor.mobicontrol.location.LocationEventListener;
import net.quaritor.mobicontrol.location.OneShotLocationClient;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.schedule.Clock;

/**
 * Gets location data from one of LBS providers.
 * The collector listens to location updates and waits for one until shortly
 * before the configured timeout expires.
 */

public class LocationCollector extends AbstractCollector {

    public static final int ITEM_ID = -6;
    /**
     * Converts the platform's metres per second to knots, so 10 m/s becomes about 19.44 knots.
     */
    private static final double MS_TO_KNOTS = 1.94384449244;
    /**
     * Returned unchanged when no location was received, so such a result has no bytes at all
     * rather than a zeroed record.
     */
    private static final BinaryBuffer EMPTY_DATA = new BinaryBuffer();
    // Use Object / lock to synchronize access to the Location from the listener
    // and the caller thread
    // Ensures that the Location cannot be drawn in the middle of a write
    final Object lock = new Object();

    private OneShotLocationClient listener;
    /**
     * Written by the listener thread and read and cleared by the collecting thread; volatile so
     * the unlocked null check in collectLocation sees the listener's latest write.
     */
    volatile Location lastLocation;

    @NotNull
    private final LocationTimeoutSettings parentCollector;
    final Logger logger;
    private final Clock scheduler;

    @Inject
    public LocationCollector(@NotNull final Provider<LbsProvider> lbsProvider, @NotNull final LocationTimeoutSettings parentCollector,
            @NotNull final Clock scheduler, @NotNull final Logger logger) {
        this.parentCollector = parentCollector;
        this.logger = logger;
        this.scheduler = scheduler;
        // The LbsProvider is resolved once here, so every collection on this instance goes through
        // the same client.
        createClient(lbsProvider.get());
    }


    private void createClient(final LbsProvider lbsProvider) {
        this.listener = new OneShotLocationClient(lbsProvider, new LocationEventListener() {
            @Override
            public void onLocationEvent(LocationEvent event) {
                // A null event only logs an error and wakes no one, so a waiting collector keeps
                // waiting until its time runs out.
                if (event == null) {
                    logger.errorFormat ("******* LocationCollector: No location information *******");
                } else {
                    synchronized (lock) {
                        // A non-null event with a null location still replaces any earlier fix and
                        // wakes the waiter, which then has nothing to report.
                        lastLocation = event.getLocation();
                        if (lastLocation != null) {
                            logger.debugFormat("LBS update - got location update from provider: %s", lastLocation.getProvider());
                        }
                        // Wakes a collectLocation call blocked in waitForLocation so it can read
                        // the fix without waiting out its full time.
                        lock.notifyAll();
                    }
                }
            }

        }, logger);
    }

    @Override
    public CollectionResult collect() throws CollectionException {
        try {
            return new CollectionResult(CollectedItemType.COLLECTION_TYPE_LOCATION, collectLocation());
        } catch (IOException e) {
            throw new CollectionException(e);
        }
    }

    private BinaryBuffer collectLocation() throws IOException, CollectionException {
        BinaryBuffer data = EMPTY_DATA;
        startLbs();
        // Stop waiting ten seconds before the timeout
        final long waitTime = getTimeout() - 10000L;
        if (waitTime > 0) {
            waitForLocation(waitTime);
        }
        if (lastLocation == null) {
            logger.warning("No LBS update available at this time ..");
        } else {
            logger.info("LBS update available now ..");
            synchronized (lock) {
                // We serialize in a synchronized block so that no other thread
                // can modify the last location
                data = serialize(lastLocation);
                // Cleared after serializing, so the next collection reports only a fix received
                // after this one.
                lastLocation = null;
            }
        }
        return data;
    }

    private void startLbs() {
        // The client gets the full timeout, while collectLocation waits ten seconds less.
        final int timeout = getTimeout();
        logger.debug("Starting LBS for client .. threadId = " + Thread.currentThread().getId() + " timeout = " + timeout);
        this.listener.start(timeout);
    }

    @Override
    public void reset() {
        super.reset();
        stopLbs();
        // Cleared so that a fix received before the reset is not reported by a later collection.
        lastLocation = null;
        logger.debug("LocationCollector::cleanup() - Done!");
    }

    private void stopLbs() {
        if (this.listener != null) {
            this.listener.stop();
            this.listener = null;
        }
    }

    private void waitForLocation(final long timeout) throws CollectionException {
        logger.info("[LocationCollector][waitForLocationUpdateChanged] timeout =" + timeout); //$NON-NLS-1$
        synchronized (lock) {
            try {
                // Returns when the listener calls notifyAll or when the time runs out; in both
                // cases the caller then checks lastLocation itself.
                lock.wait(timeout);
            } catch (InterruptedException e) {
                logger.errorFormat("Interrupted" + e.toString());
                // Interruption becomes a CollectionException, so collect reports a failure rather
                // than an empty result.
                throw new CollectionException(e);
            }
        }
    }

    private BinaryBuffer serialize(@Nullable final Location location) {
        BinaryBuffer data;
        // A null location still yields a full record, with the current time and every numeric
        // field zero.
        if (location == null) {
            logger.warning("[LocationCollector][serializeData] : no data. Populating with 0 values"); //$NON-NLS-1$
            data = buildData(scheduler.now(), 0.0, 0.0, 0.0f, 0.0f, 0.0f);
        } else {
            logger.warning("[LocationCollector][serializeData] Location :" + location.toString()); //$NON-NLS-1$
            // The timestamp comes from the injected clock at serialization time, not from the fix;
            // altitude and the converted speed are narrowed to float.
            data = buildData(scheduler.now(), location.getLatitude(), location.getLongitude(), (float) location.getAltitude(),
                    location.getBearing(), (float) (location.getSpeed() * MS_TO_KNOTS));
        }
        return data;
    }

    private BinaryBuffer buildData(final long timestamp, final double latitude, final double longitude, final float altitude, final float course, final float speed) {

        BinaryBuffer data = new BinaryBuffer();
        // Layout: 8-byte timestamp, then latitude and longitude as little-endian doubles, then
        // altitude, course, speed and a constant zero as little-endian floats, 40 bytes in all.
        DataSerializer.writeTimestamp(timestamp, data);

        // Values are written little endian; the previous endianness is restored afterwards
        boolean oldEndian = data.isBigEndian();
        data.setBigEndian(false);

        DataSerializer.writeDouble(latitude, data);
        DataSerializer.writeDouble(longitude, data);
        DataSerializer.writeFloat(altitude, data);
        DataSerializer.writeFloat(course, data);
        DataSerializer.writeFloat(speed, data);
        DataSerializer.writeFloat(0.0f, data);

        data.setBigEndian(oldEndian);

        return data;
    }

    private int getTimeout() {
        return this.parentCollector.getTimeout();
    }
}
