/*
 * Guice binding annotation for parameters and fields, kept at runtime so the injector can read it
 * and tell apart bindings of the same type.
 */
package net.quaritor.mobicontrol.encryption;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@BindingAnnotation
@Target({ ElementType.PARAMETER, ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface StorageEncryption {
}
