/*
 * Runtime class marker that opts a class into per-method @Subscribe registration.
 */
package net.quaritor.mobicontrol.messagebus;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface SubscriberMarker {
}
