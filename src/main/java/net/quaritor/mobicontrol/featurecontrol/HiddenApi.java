package net.quaritor.mobicontrol.featurecontrol;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls platform methods that are hidden or gone from the public API level the agent is built
 * against; they are looked up on the running platform.
 */
public final class HiddenApi {

    private HiddenApi() {
    }

    /**
     * Calls the method; a platform without it gives {@link NoSuchMethodError}.
     */
    public static Object call(final Object target, final String name, final Class<?>[] types, final Object... args) {
        final Method method;
        try {
            // getMethod finds public methods only, inherited ones included, and looks at the
            // runtime class of target; a null target throws NullPointerException here.
            method = target.getClass().getMethod(name, types);
        } catch (NoSuchMethodException e) {
            // Turned into NoSuchMethodError so callIfPresent can tell a missing method apart from
            // a failure inside it.
            throw new NoSuchMethodError(target.getClass().getName() + '.' + name);
        }
        try {
            return method.invoke(target, args);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            // Runtime exceptions thrown by the platform method pass through unchanged; checked
            // ones are wrapped, since this method declares none.
            final Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException(cause);
        }
    }

    /**
     * Calls the method where the platform has it; gives null where it has not.
     */
    public static Object callIfPresent(final Object target, final String name, final Class<?>[] types, final Object... args) {
        try {
            return call(target, name, types, args);
        } catch (NoSuchMethodError e) {
            return null;
        }
    }

    /**
     * Calls a static method of a class looked up by name; null where the platform has neither.
     */
    public static Object callStaticIfPresent(final String className, final String name, final Class<?>[] types, final Object... args) {
        try {
            // A missing class, a missing method and an inaccessible method all yield null here,
            // whereas call throws on an inaccessible method.
            final Method method = Class.forName(className).getMethod(name, types);
            return method.invoke(null, args);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException e) {
            return null;
        } catch (InvocationTargetException e) {
            final Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException(cause);
        }
    }
}
