/*
 * Declares an empty public class with no fields or methods.
 */
package net.quaritor.mobicontrol.tnc;

public class TcPlaceholder {
}
