/*
 * Holds resource identifiers as public static int fields for lookup elsewhere.
 */
package net.quaritor.mobicontrol.resources2;

public final class AdminResIds {
    public static int device_admin = 0x7f050000;
    public static int method = 0x7f050001;
}
