package net.quaritor.mobicontrol.resources;

/**
 * Names three int identifiers as consecutive public static fields, 2131558400 to 2131558402.
 */
public final class Menus {
    public static int event_log_menu = 2131558400 ;
    public static int kiosk_menu = 2131558401 ;
    public static int tabs_menu = 2131558402 ;

    public Menus ( ) {
    }
}
