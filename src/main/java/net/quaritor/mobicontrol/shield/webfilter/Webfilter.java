/*
 * Guice binding annotation for constructor parameters that selects the web filter binding, as
 * WebfilterProcessor does for its BaseLicenseActivationManager.
 */
package net.quaritor.mobicontrol.shield.webfilter;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
@BindingAnnotation
public @interface Webfilter {
}
