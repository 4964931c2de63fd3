package net.quaritor.mobicontrol.webbookmark;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation class used to Guice binding to bind a {@link net.quaritor.mobicontrol.processing.Policy} as a named dependency.
 */
@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface WebBookmarkQualifier {
}
