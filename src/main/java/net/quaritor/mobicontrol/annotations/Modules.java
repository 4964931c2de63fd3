/*
 * Runtime-retained type annotation listing the SamsungModel values a class targets, readable
 * through reflection at run time.
 */
package net.quaritor.mobicontrol.annotations;

import net.quaritor.mobicontrol.mdmconfig.SamsungModel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Modules {
    SamsungModel[] modules();
}
