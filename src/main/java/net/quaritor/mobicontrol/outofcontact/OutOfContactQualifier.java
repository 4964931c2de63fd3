/*
 * A Guice binding annotation for constructor parameters; it selects the out-of-contact binding of
 * a type, as StartConnectionDetectAction does for Policy.
 */
package net.quaritor.mobicontrol.outofcontact;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface OutOfContactQualifier {
}
