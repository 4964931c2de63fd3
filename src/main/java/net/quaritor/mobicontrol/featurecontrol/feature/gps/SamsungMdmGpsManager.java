/*
 * Drives GPS through LocationPolicy calls that are looked up by reflection once, in the
 * constructor, and invoked later by setGpsEnabled and blockGpsChange. If a lookup fails, the error
 * is logged and the affected Method fields stay null. Later calls then fail inside their try
 * blocks and are only logged, so neither public method throws.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.gps;

import android.app.enterprise.LocationPolicy;

import java.lang.reflect.Method;

import javax.inject.Inject;

import net.quaritor.mobicontrol.gps.GpsBlocker;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * {@link GpsBlocker} implementation around an Android MDM agent running on
 * Samsung mobile devices.
 */
public class SamsungMdmGpsManager implements GpsBlocker {

    private final LocationPolicy locationPolicy;
    private final Logger logger;

    /**
     * Null until the constructor finds the matching method. Each of these fields is read
     * afterwards but never reassigned.
     */
    private Method setGpsStateChangeAllowedMethod;
    private Method isGpsStateChangeAllowedMethod;
    private Method startGpsMethod;

    @Inject
    public SamsungMdmGpsManager(LocationPolicy locationPolicy, Logger logger) {
        this.locationPolicy = locationPolicy;
        this.logger = logger;

        try {
            // Lookups run in this order, so if one is missing, the fields after it stay null while
            // earlier ones keep their values.
            setGpsStateChangeAllowedMethod = LocationPolicy.class.getMethod("setGPSStateChangeAllowed", boolean.class);
            isGpsStateChangeAllowedMethod = LocationPolicy.class.getMethod("isGPSStateChangeAllowed");
            startGpsMethod = LocationPolicy.class.getMethod("startGPS", boolean.class);
        } catch (NoSuchMethodException ex) {
            logger.error("[SamsungMdmV3GpsManager] Failed to initialize location policy, probably MDM version is lower than 3", ex);
        }
    }


    @Override
    public void setGpsEnabled(boolean enable) {

        try {
            final Boolean result = (Boolean) startGpsMethod.invoke(locationPolicy, enable);

            logger.debug("[SamsungMdmV3GpsManager][allowGps] allowGps " + (result ? "succeeded" : "failed"));
        } catch (Exception ex) {
            logger.error("[SamsungMdmV3GpsManager][allowGps] Failed to change GPS state", ex);
        }
    }

    @Override
    public void blockGpsChange(boolean block) {

        try {
            // The policy takes an allow flag, so block=true becomes allowed=false.
            final boolean allowed = !block;
            final boolean result = (Boolean) setGpsStateChangeAllowedMethod.invoke(locationPolicy, allowed);
            // Reads the flag back after setting it, so the log shows the state the policy reports
            // and not just the result of the set call.
            final boolean isAllowed = (Boolean) isGpsStateChangeAllowedMethod.invoke(locationPolicy);

            logger.debug("[SamsungMdmV3GpsManager][allowGps] setGPSStateChangeAllowed " + (result ? "succeeded" : "failed") +
                ", state change allowed: " + isAllowed);
        } catch (Exception ex) {
            logger.error("[SamsungMdmV3GpsManager][blockGpsChange] Failed to block GPS change", ex);
        }
    }
}
