/*
 * Four integer constants whose values run consecutively from 2131427328 to 2131427331 in
 * declaration order.
 */
package net.quaritor.mobicontrol.resources2;

public final class PluralIds {

    public static int cm_new_files_in_folder = 2131427328;
    public static int cm_files_in_folder = 2131427329;
    public static int cm_cleared_cache = 2131427330;
    public static int actions_pending = 2131427331;
}
