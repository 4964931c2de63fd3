package net.quaritor.mobicontrol.location;

/**
 * Receives the updates of a {@link LbsProvider}.
 */
public interface LocationEventListener {
    void onLocationEvent(LocationEvent locationEvent);
}
