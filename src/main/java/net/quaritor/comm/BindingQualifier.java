/*
 * Guice binding annotation, kept at runtime so Guice can read it, that selects a qualified binding
 * for injected parameters or fields.
 */
package net.quaritor.comm;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
@Target(
		{ ElementType.PARAMETER, ElementType.FIELD })
public @interface BindingQualifier
{
	/* no params */
}
