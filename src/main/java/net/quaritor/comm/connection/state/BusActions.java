/*
 * Action strings for message bus messages; the first tags connection state change notifications.
 */
package net.quaritor.comm.connection.state;

public final class BusActions {
    public static final String CONNECTION_STATE_CHANGED_ACTION = "net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED";
    public static final String SEND_DEVICE_INFO_ACTION = "net.quaritor.mobicontrol.SEND_DEVICE_INFO";
}
