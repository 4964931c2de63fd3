/*
 * Replaces %model% with the device model string from Build.MODEL.
 */
package net.quaritor.mobicontrol.deviceinfo;

import android.os.Build;

public class ModelVariable extends SubstitutionVariable {

    public ModelVariable() {
        super("model");
    }

    @Override
    public String getValue() {
        return Build.MODEL;
    }
}
