/*
 * Lists the bus targets that a class or method subscribes to.
 */
package net.quaritor.mobicontrol.messagebus;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Subscribe {
    MessageTarget[] targets();
}
