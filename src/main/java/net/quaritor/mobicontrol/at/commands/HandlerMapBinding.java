/*
 * Guice binding annotation that qualifies the handler map parameter of ApplyCommand's constructor.
 * Runtime retention lets Guice read it by reflection, and it can only be placed on parameters.
 */
package net.quaritor.mobicontrol.at.commands;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@BindingAnnotation
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface HandlerMapBinding {
}
