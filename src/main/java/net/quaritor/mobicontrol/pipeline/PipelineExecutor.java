/*
 * Guice binding annotation that selects the executor injected into Pipeline; usable on parameters
 * only and kept at runtime.
 */
package net.quaritor.mobicontrol.pipeline;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
@BindingAnnotation
public @interface PipelineExecutor {
}
