/*
 * Runtime Guice qualifier that selects the Policy injected into ApplyCallRestrictionHandler.
 */
package net.quaritor.mobicontrol.phone;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
@BindingAnnotation
public @interface CallRestriction {
}
