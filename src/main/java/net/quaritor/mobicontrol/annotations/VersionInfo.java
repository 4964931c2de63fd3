package net.quaritor.mobicontrol.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Version of a type readable at run time; each part defaults to 0.
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface VersionInfo {
    int major() default 0;

    int minor() default 0;

    int build() default 0;
}
