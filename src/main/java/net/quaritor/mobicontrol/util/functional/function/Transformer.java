/*
 * A one-argument function: the result type comes first, the parameter type second.
 */
package net.quaritor.mobicontrol.util.functional.function;

public interface Transformer<R, P> {
    R transform(P arg);
}
