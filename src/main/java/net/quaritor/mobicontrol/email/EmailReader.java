/*
 * Reads one account type's entries, keyed by string, and wipes them.
 */
package net.quaritor.mobicontrol.email;

import java.util.Map;

public interface EmailReader {
    Map<String, EmailEntry> readAll();
    void wipe();
}
