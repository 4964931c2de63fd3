/*
 * Guice binding qualifier for constructor parameters, used to select auth-specific bindings such
 * as the Policy injected into ApplyAuthSettingsHandler.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@BindingAnnotation
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface Auth {
}
