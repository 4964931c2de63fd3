/*
 * Guice qualifier for the injected set of policy checkers. Runtime retention lets Guice read it at
 * injection time, and it applies to parameters only.
 */
package net.quaritor.mobicontrol.policy;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface PolicyCheckers {
}
