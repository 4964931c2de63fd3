/*
 * Holds a resource identifier as a public static int field for lookup elsewhere.
 */
package net.quaritor.mobicontrol.resources2;

public final class KeystoreResIds {
    public static int soti_keystore = 0x7f060000;
}
