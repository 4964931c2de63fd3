/*
 * Replaces %manufacturer% with the device maker string from Build.MANUFACTURER; it needs no
 * injected dependencies.
 */
package net.quaritor.mobicontrol.deviceinfo;

import android.os.Build;

public class ManufacturerVariable extends SubstitutionVariable {

    public ManufacturerVariable() {
        super("manufacturer");
    }

    @Override
    public String getValue() {
        return Build.MANUFACTURER;
    }
}
