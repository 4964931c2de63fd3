package net.quaritor.mobicontrol.resources;

/**
 * Holds a single named int identifier as a public static, non-final field.
 */
public final class Raw {
    public static int soti_keystore = 2131099648;

    public Raw ( ) {
    }
}
