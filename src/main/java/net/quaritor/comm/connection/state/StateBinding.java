/*
 * Guice binding annotation for parameters; it selects the injected map of state factories the
 * state machine uses.
 */
package net.quaritor.comm.connection.state;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@BindingAnnotation
@Target({ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface StateBinding {
}
