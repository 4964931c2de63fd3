/*
 * Connected session whose end leads to the ENROLLED state, which closes what is left of the
 * connection and decides whether to connect again; BaseConnectedState runs the session itself.
 */
package net.quaritor.connection.state;

import android.content.Context;

import net.quaritor.messaging.queue.ControllableMessageQueue;
import net.quaritor.messaging.queue.IncomingMessageProcessor;
import net.quaritor.messaging.queue.SynchronousMessageQueue;
import net.quaritor.comm.connection.state.MachineState;
import net.quaritor.comm.connection.state.StateMachineEnvironment;

public class EnrolledConnectedState extends BaseConnectedState {

    public EnrolledConnectedState(final StateMachineEnvironment stateMachine,
                                  final SynchronousMessageQueue incomingQueue,
                                  final ControllableMessageQueue outgoingConnection,
                                  final IncomingMessageProcessor activeFlag,
                                  final Context context) {
        super(stateMachine, incomingQueue, outgoingConnection, activeFlag, context);
    }

    @Override
    protected void onActivateFinished2() {
        // Called after the base teardown has stopped both worker threads.
        getStateMachine().switchTo(MachineState.ENROLLED);
    }

}
