package net.quaritor.mobicontrol.lockdown;

/**
 * List of lockdown package and other constants.
 */
public final class LockdownConstants {

    /**
     * Name of the lockdown package.
     */
    public static final String PACKAGE_NAME = "net.quaritor.mobicontrol.lockdown";

    /**
     * The autolaunch package
     */
    public static final String AUTOLAUNCH_PACKAGE_NAME = PACKAGE_NAME + ".autolaunch";

    /**
     * The autolaunch activate action
     */
    public static final String AUTOLAUNCH_ACTIVATE_ACTION = AUTOLAUNCH_PACKAGE_NAME + ".ACTIVATE";

    /**
     * Menu refresh action
     */
    public static final String MENU_REFRESH_ACTION = PACKAGE_NAME + ".menu.refresh";

    /**
     * This holder has constants only and is never instantiated.
     */
    private LockdownConstants() {
    }
}
