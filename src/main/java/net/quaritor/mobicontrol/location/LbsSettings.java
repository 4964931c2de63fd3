package net.quaritor.mobicontrol.location;

/**
 * Which location sources the user has switched on.
 */
public interface LbsSettings {
    boolean isGpsSelected();

    boolean isNetworkSelected();
}
