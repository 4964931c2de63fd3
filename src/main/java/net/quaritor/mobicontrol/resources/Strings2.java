package net.quaritor.mobicontrol.resources;

/**
 * Names four int identifiers with consecutive values 2131427328 to 2131427331, declared in value
 * order rather than name order.
 */
public final class Strings2 {
    public static int cm_new_files_in_folder = 2131427328;
    public static int cm_files_in_folder = 2131427329;
    public static int cm_cleared_cache = 2131427330;

    public static int actions_pending = 2131427331;

    public Strings2 ( ) {
    }
}
