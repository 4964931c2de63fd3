/*
 * Declares an empty final class with no members or bindings.
 */
package net.quaritor.comm.connection.state;

public final class StateMachineModule {
}
