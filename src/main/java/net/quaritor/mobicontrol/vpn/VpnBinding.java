/*
 * Guice binding annotation for parameters, kept at runtime so the injector can match a qualified
 * dependency to its own binding.
 */
package net.quaritor.mobicontrol.vpn;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@BindingAnnotation
@Target({ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface VpnBinding {
}
