/*
 * Guice binding annotation, kept at runtime, that qualifies injection points.
 */
package net.quaritor.mobicontrol.phone;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface PhoneLimits {
}
