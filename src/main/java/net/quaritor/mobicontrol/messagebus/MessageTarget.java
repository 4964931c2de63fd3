/*
 * One subscription target: a bus topic plus an optional filter that defaults to empty.
 */
package net.quaritor.mobicontrol.messagebus;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface MessageTarget {
    String topic();
    String filter() default "";
}
