/*
 * Groups integer dialog type codes with string action and extra keys. The private constructor
 * prevents instantiation.
 */
package net.quaritor.mobicontrol.admin;

public final class Constants {

    /**
     * The dialog type codes are distinct values 1 to 3.
     */
    public static final int ADMIN_MODE_PASSWORD_DIALOG = 1;
    public static final int ADMIN_MODE_PROGRESS_DIALOG = 2;
    public static final int CANCEL_DIALOG = 3;

    public static final String ADMIN_MODE_DIALOG_ACTION = "net.quaritor.mobicontrol.admin.PASSWORD_DIALOG";

    public static final String ADMIN_MODE = "net.quaritor.mobicontrol.ADMIN_MODE";

    public static final String ACTION_START = "start";

    public static final String EXTRA_DIALOG_TYPE = "dialog_type";
    public static final String EXTRA_PROGRESS_MESSAGE = "progress_message";

    private Constants() {
    }
}
