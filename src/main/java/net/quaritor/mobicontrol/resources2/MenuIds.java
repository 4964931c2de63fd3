/*
 * Three integer constants declared in descending value order, 2131558402 down to 2131558400.
 */
package net.quaritor.mobicontrol.resources2;

public final class MenuIds {

    public static int tabs_menu = 2131558402;
    public static int kiosk_menu = 2131558401;
    public static int event_log_menu = 2131558400;
}
