/*
 * Defines the "esn" variable, which expands to an empty string unless a subclass overrides
 * getValue.
 */
package net.quaritor.mobicontrol.deviceinfo;

import com.google.inject.Inject;

public class EsnProvider extends SubstitutionVariable {

    @Inject
    public EsnProvider() {
        super("esn");
    }

    @Override
    public String getValue() {
       return "";
    }

}
