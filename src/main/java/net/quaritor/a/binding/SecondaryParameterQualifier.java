/*
 * Runtime Guice binding annotation for parameters, letting a second qualified binding of the same
 * type be injected.
 */
package net.quaritor.a.binding;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.PARAMETER })
public @interface SecondaryParameterQualifier {}
