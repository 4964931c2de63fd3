/*
 * Declares a memberless marker annotation, not kept at runtime.
 */
package net.quaritor.mobicontrol.annotation;

public @interface Flag {

}
