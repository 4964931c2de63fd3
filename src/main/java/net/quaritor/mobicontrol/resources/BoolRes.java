package net.quaritor.mobicontrol.resources;

/**
 * Provides access to boolean resources.
 */
@SuppressWarnings("unused")
public final class BoolRes {
}
