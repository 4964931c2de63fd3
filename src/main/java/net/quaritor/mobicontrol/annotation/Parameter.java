package net.quaritor.mobicontrol.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a parameter.
 */
@Target(ElementType.PARAMETER)
public @interface Parameter {
}
