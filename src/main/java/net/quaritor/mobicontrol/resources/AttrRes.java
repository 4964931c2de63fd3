package net.quaritor.mobicontrol.resources;

/**
 * Provides access to attribute resources.
 */
@SuppressWarnings("unused")
public final class AttrRes {
}
