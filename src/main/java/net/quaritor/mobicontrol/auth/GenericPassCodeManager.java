/*
 * Reports a lock credential as present when either system key file has a nonzero length.
 * File.length() returns 0 for a missing file, so a missing file counts as no credential.
 */
package net.quaritor.mobicontrol.auth;

import java.io.File;

public class GenericPassCodeManager implements PassCodeManager {

    @Override
    public boolean isPasswordExist() {
        return isPasswordKeySet() || isGestureKeySet();
    }

    private boolean isPasswordKeySet() {
        return new File("/data/system/password.key").length() > 0;
    }

    private boolean isGestureKeySet() {
        return new File("/data/system/gesture.key").length() > 0;
    }
}
