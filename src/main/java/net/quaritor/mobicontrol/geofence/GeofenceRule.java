package net.quaritor.mobicontrol.geofence;

/**
 * What a fence does on a transition: which transition it reacts to, the script it runs and the
 * fence it reports.
 */
public interface GeofenceRule {

    /**
     * True when the rule reacts to leaving the fence, false for entering it.
     */
    boolean isExit();

    /**
     * Script run when the rule fires.
     */
    String getMessage();

    /**
     * Id of the fence that fired, reported with the alert.
     */
    int getFenceId();
}
