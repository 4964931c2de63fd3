/*
 * Guice binding annotation, kept at runtime and allowed only on parameters, that selects which
 * bound instance of a type gets injected.
 */
package net.quaritor.mobicontrol.shield.definition;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface Definition {
}
