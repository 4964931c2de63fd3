/*
 * Guice binding annotation that selects which Policy is injected where it is applied, as in
 * LockscreenStringSetting. It has runtime retention.
 */
package net.quaritor.mobicontrol.device;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
@BindingAnnotation
public @interface LockscreenStringBinding {
}
