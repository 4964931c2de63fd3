package net.quaritor.mobicontrol.dsmessage;

/**
 * One event id/value pair; DsAlertMessage writes these as indexed I/V keys.
 */
public class TriggeredEvent {
    private final String eventId;
    private final String value;


    public TriggeredEvent(String eventId, String value) {
        this.eventId = eventId;
        this.value = value;
    }

    public String getEventId() {
        return eventId;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("TriggeredEvent");
        sb.append("{eventId='").append(eventId).append('\'');
        sb.append(", value='").append(value).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
