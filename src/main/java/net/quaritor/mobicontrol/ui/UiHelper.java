/*
 * Static UI helpers: running work on an activity's UI thread, reaching the title bar through the
 * Main activity, and replacing the content fragment with a back stack entry.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.resources2.ViewIds;

public final class UiHelper {

    private UiHelper() {
        // Utility class, not meant to be instantiated
    }

    public static void runOnUiThread(final Activity activity, final Runnable runnable) {
        if (activity == null) {
            // A null activity is logged as a warning with the caller's stack trace, taken from a
            // new exception that is never thrown, and the runnable is not run.
            Log.w("soti", "Attempt to run action in non-existent activity at "
                    + Log.getStackTraceString(new IllegalArgumentException()));
        } else {
            activity.runOnUiThread(runnable);

        }
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("BC_UNCONFIRMED_CAST")
    public static TitleBarManager getTitleBarManager(final Activity activity) {
        // The cast requires the activity to be a Main; any other activity throws
        // ClassCastException.
        final Main main = (Main) activity;
        return main.getTitleBarManager();
    }

    public static void replaceFragment(final FragmentTransaction fragmentTransaction, final Fragment fragment, final Logger logger) {

        fragmentTransaction.replace(ViewIds.contentFragment, fragment);
        logger.debug("fragment replaced backkeyhandler " + fragment.getClass().getName());
        // The unnamed back stack entry lets Back restore the previous fragment.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
}
