package net.quaritor.mobicontrol.resources2;

/**
 * Resource IDs.
 * <p/>
 */
public final class RootResources {
}
