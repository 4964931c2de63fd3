/*
 * Builds states by reflection for classes whose public constructor takes only a
 * StateMachineEnvironment, such as DisconnectingState. The class is checked for null once, when
 * the factory is made through newFactory.
 */
package net.quaritor.connection.state;

import net.quaritor.comm.connection.state.State;
import net.quaritor.comm.connection.state.StateFactory;
import net.quaritor.comm.connection.state.StateMachineEnvironment;
import net.quaritor.mobicontrol.util.Preconditions2;

public final class PlainStateFactory<T extends Class<? extends BaseConnectionMachineState>> implements StateFactory {
    private final T stateClass;

    private PlainStateFactory(final T clazz) {
        Preconditions2.checkNotNull(clazz, "t parameter can't be null.");
        this.stateClass = clazz;
    }

    public static <T extends Class<? extends BaseConnectionMachineState>> PlainStateFactory<T> newFactory(final T t) {
        return new PlainStateFactory<T>(t);
    }

    @Override
    public State create(final StateMachineEnvironment stateMachineEnvironment) {
        try {
            // The constructor must be public and take exactly one StateMachineEnvironment; a class
            // that also needs a Context, such as DisconnectedState, fails here with an
            // IllegalStateException carrying the cause.
            return this.stateClass.getConstructor(StateMachineEnvironment.class).newInstance(stateMachineEnvironment);
        } catch (Exception e) {
            throw new IllegalStateException("[GeneralizedStateFactory][newStateInstance] Failed to create state instance", e);
        }
    }
}
