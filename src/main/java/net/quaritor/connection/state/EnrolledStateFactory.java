/*
 * Creates EnrolledState instances, each given the same ConnectionSettings held by this factory,
 * which EnrolledState uses to choose between reconnecting and going to DISCONNECTED.
 */
package net.quaritor.connection.state;

import net.quaritor.comm.connection.state.State;
import net.quaritor.comm.connection.state.StateFactory;
import net.quaritor.comm.connection.state.StateMachineEnvironment;
import net.quaritor.deployment.ConnectionSettings;

public class EnrolledStateFactory implements StateFactory {

    private final ConnectionSettings settings;

    public EnrolledStateFactory(final ConnectionSettings settings) {
        this.settings = settings;
    }

    @Override
    public State create(StateMachineEnvironment stateMachineEnvironment) {
        return new EnrolledState(stateMachineEnvironment, this.settings);
    }
}
