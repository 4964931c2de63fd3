package net.quaritor.mobicontrol.remotecontrol;

/**
 * Gives the session mode the command engine works in (0, 1 or 2; see PocketSession.MODE_*).
 */
public interface OrientationProvider {
    int getOrientation();
}
