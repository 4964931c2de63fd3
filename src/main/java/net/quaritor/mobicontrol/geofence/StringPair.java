/*
 * A public, mutable pair of strings with no validation.
 */
package net.quaritor.mobicontrol.geofence;

/**
 * Simple structured class.
 */
public class StringPair {
    public String key;
    public String value;
    public StringPair(String key, String value) { this.key = key; this.value = value; }
}
