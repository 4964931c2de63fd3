/*
 * Idle state: activation does nothing, and the finish logs the localized disconnected event. It
 * accepts CONNECT and CONNECT_TO_ENROLLMENT by switching to the matching connecting state.
 * DISCONNECT falls to the base handler, which only logs.
 */
package net.quaritor.connection.state;

import android.content.Context;

import net.quaritor.comm.connection.state.MachineState;
import net.quaritor.comm.connection.state.StateMachineEnvironment;
import net.quaritor.mobicontrol.resources2.StringResourceIds;

public class DisconnectedState extends BaseConnectionMachineState {

    private final Context context;

    public DisconnectedState(final StateMachineEnvironment stateMachine, Context context) {
        super(stateMachine);

        this.context = context;
    }

    @Override
    public void onDisconnect() {
        // nothing to do on activation
    }

    @Override
    protected void onActivateFinished2() {
        this.getStateMachine().logEvent(this.context.getString(StringResourceIds.str_device_disconnected));
    }

    @Override
    protected void onConnect() {
        getStateMachine().switchTo(MachineState.CONNECTING);
    }

    @Override
    protected void onConnectToEnrollment() {
        getStateMachine().switchTo(MachineState.CONNECTING_TO_ENROLLMENT_SERVER);
    }
}
