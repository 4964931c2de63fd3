package net.quaritor.mobicontrol.location;

/**
 * Source of location updates; updates go to one listener between start and stop.
 */
public interface LbsProvider {
    void start(LocationEventListener listener);

    void stop();
}
