/*
 * Declares a marker annotation with no members and default class retention.
 */
package net.quaritor.mobicontrol.annotation;

public @interface Deprecated {
}
