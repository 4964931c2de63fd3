/*
 * Holds the string naming the installation-UI-closed message; the class can't be instantiated.
 */
package net.quaritor.mobicontrol.appcontrol;

public final class Messages {

    public static final String INSTALLATION_UI_CLOSED = "net.quaritor.mobicontrol.appcontrol.INSTALLATION_UI_CLOSED";

    private Messages() {

    }
}
