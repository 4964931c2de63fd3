/*
 * Guice binding annotation, retained at runtime so the injector can read it, for qualifying
 * injected parameters and fields.
 */
package net.quaritor.mobicontrol.encryption;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER, ElementType.FIELD})
public @interface StorageBinding {
}
