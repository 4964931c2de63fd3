/*
 * Guice binding annotation for parameters, marking which Policy binding ApnPolicy's constructor
 * receives.
 */
package net.quaritor.mobicontrol.apn;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@BindingAnnotation
@Target({ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface ProcessorQualifier {
}
