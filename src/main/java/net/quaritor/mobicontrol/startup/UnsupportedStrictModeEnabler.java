/*
 * Enabler used for HONEYCOMB and older versions; enable only logs a warning and changes nothing.
 */
package net.quaritor.mobicontrol.startup;

import android.util.Log;

public class UnsupportedStrictModeEnabler implements StrictModeEnabler {

    @Override
    public void enable() {
        Log.w("mdmagent", String.format("[%s][configure] - strict mode is not supported for current platform!", UnsupportedStrictModeEnabler.class.getSimpleName()));
    }
}
