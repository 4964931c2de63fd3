/*
 * Runtime annotation giving each module class its required id, read by ConfigurationReader.readId.
 */
package net.quaritor.mobicontrol.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {
    String value();
}
