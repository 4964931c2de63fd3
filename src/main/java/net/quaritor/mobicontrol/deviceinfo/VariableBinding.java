/*
 * Guice binding annotation for parameters, used to select the particular substitutor Map that
 * VariableProcessor is given.
 */
package net.quaritor.mobicontrol.deviceinfo;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@BindingAnnotation
@Target({ ElementType.PARAMETER })
@Retention(RetentionPolicy.RUNTIME)
public @interface VariableBinding {
}
