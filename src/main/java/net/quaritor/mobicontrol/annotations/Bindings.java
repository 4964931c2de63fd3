/*
 * Runtime-retained type annotation naming the Vendor values a class applies to, so reflection can
 * read them.
 */
package net.quaritor.mobicontrol.annotations;

import net.quaritor.mobicontrol.mdmconfig.Vendor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Bindings {
    Vendor[] bindings();
}
