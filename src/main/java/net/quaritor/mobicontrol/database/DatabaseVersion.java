/*
 * Guice binding qualifier for the schema version integer injected into constructor parameters;
 * AbstractDatabaseModule binds it to 10.
 */
package net.quaritor.mobicontrol.database;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface DatabaseVersion {
}
