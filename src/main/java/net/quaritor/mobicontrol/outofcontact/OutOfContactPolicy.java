/*
 * Holds the list of event configurations the manager schedules. Equality and hash code are based
 * on that list. The setter stores the list reference it is given and the getter returns it, so
 * callers share the list. getEventDescription looks up a script file name by list index.
 */
package net.quaritor.mobicontrol.outofcontact;

import java.util.ArrayList;
import java.util.List;

public class OutOfContactPolicy {
    private List<EventConfiguration> eventConfigurations = new ArrayList<EventConfiguration>();

    public List<EventConfiguration> getEventConfigurations() {
        return eventConfigurations;
    }

    public void setEventConfigurations(final List<EventConfiguration> eventConfigurations) {
        this.eventConfigurations = eventConfigurations;
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside the list; the manager passes only
     * indices below the list size.
     */
    public String getEventDescription(int eventConfigurationIndex) {
        return eventConfigurations.get(eventConfigurationIndex).getScriptFileName();
    }

    /**
     * Relies on the list's own toString for each configuration.
     */
    public String describe() {
        StringBuilder sb = new StringBuilder();
        sb.append("Event configurations: ").append(eventConfigurations).append("; ");
        return sb.toString();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("CallPolicy");
        sb.append("{EventConfigurations=").append(eventConfigurations);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof OutOfContactPolicy)) return false;

        final OutOfContactPolicy that = (OutOfContactPolicy) o;

        // The list's equals compares element by element, so order and duplicates matter.
        if (!eventConfigurations.equals(that.eventConfigurations)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return eventConfigurations.hashCode();
    }
}
