/*
 * Guice binding qualifier for parameters; it marks the Policy that TimeSyncCommand receives in its
 * constructor.
 */
package net.quaritor.mobicontrol.timesync;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@BindingAnnotation
@Target({ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface TimeSyncPolicy {
}
