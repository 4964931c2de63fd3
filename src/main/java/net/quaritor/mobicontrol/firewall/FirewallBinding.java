/*
 * Guice binding qualifier for parameters; FirewallSection uses it to ask the injector for the
 * firewall-specific Policy instance.
 */
package net.quaritor.mobicontrol.firewall;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@BindingAnnotation
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface FirewallBinding {
	
}
