package net.quaritor.mobicontrol.auth;

public interface PassCodeManager {

    /**
     * Checks whether a password exists on the device.
     *
     * @return true if password is set. false otherwise.
     */
    boolean isPasswordExist();

}
