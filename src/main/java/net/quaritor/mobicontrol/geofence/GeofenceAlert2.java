package net.quaritor.mobicontrol.geofence;

/**
 * One configured geofence alert (settings "Geofencing", rule data A&lt;id&gt; = "flag|order|label"),
 * which is the rule its fence fires.
 */
public class GeofenceAlert2 implements GeofenceRule {
    private final int ruleId;
    private final int order;
    private final boolean enabled;
    private final String label;

    /**
     * The constructor takes the values as given and checks none of them, so label may be null.
     */
    public GeofenceAlert2(final int ruleId, final int order, final boolean enabled, final String label) {
        this.ruleId = ruleId;
        this.order = order;
        this.enabled = enabled;
        this.label = label;
    }

    public int getRuleId() {
        return ruleId;
    }

    public int getOrder() {
        return order;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getLabel() {
        return label;
    }

    /**
     * The flag of the rule data tells the transition: the full flag (7) marks an entry alert, any
     * other flag an exit alert.
     */
    @Override
    public boolean isExit() {
        return !enabled;
    }

    @Override
    public String getMessage() {
        return label;
    }

    /**
     * The fence is identified by the rule id, so each alert has its own fence.
     */
    @Override
    public int getFenceId() {
        return ruleId;
    }

    @Override
    public String toString() {
        return "GeofenceAlert2{ruleId=" + ruleId + ", order=" + order + ", enabled=" + enabled + ", label='" + label + "'}";
    }
}
