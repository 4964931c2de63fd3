package net.quaritor.mobicontrol.logging;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Guice binding annotation.
 */
@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface LogQualifier {

}
