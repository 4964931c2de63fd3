/*
 * Runtime marker on module classes that ConfigurationReader turns into the signature requirement.
 */
package net.quaritor.mobicontrol.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface SignatureRequired {
}
