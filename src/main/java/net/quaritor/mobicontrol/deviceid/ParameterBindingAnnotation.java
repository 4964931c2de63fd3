/*
 * Guice binding annotation, kept at runtime, for injected parameters only, not fields, to select a
 * separately bound value.
 */
package net.quaritor.mobicontrol.deviceid;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface ParameterBindingAnnotation {

}
