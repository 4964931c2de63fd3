/*
 * Spreads reads and wipes over the injected reader map, which is keyed by account type. readAll
 * copies every reader's entries into a new map per type. readType asks a single reader and falls
 * back to an empty map, and readTypes builds a map of readType results for the requested types.
 */
package net.quaritor.mobicontrol.email;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.email.common.EmailAccountType;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class EmailReaderRegistry {

    private final Map<EmailAccountType,EmailReader> readers;
    private final Logger logger;

    @Inject
    public EmailReaderRegistry(@NotNull Map<EmailAccountType,EmailReader> readers, @NotNull Logger logger) {
        this.readers = readers;
        this.logger = logger;
    }

    public Map<EmailAccountType,Map<String, EmailEntry>> readAll() {
        Map<EmailAccountType,Map<String, EmailEntry>> results = new HashMap<EmailAccountType,Map<String, EmailEntry>>();
        for (Map.Entry<EmailAccountType,EmailReader> reader : readers.entrySet()) {
            Map<String, EmailEntry> emails = results.get(reader.getKey());
            if (emails == null) {
                emails = new HashMap<String, EmailEntry>();
                results.put(reader.getKey(), emails);
            }
            // Entries are copied into a registry-owned HashMap, so changes to the result do not
            // reach the reader's own map.
            emails.putAll(reader.getValue().readAll());
        }
        return results;
    }

    public Map<String, EmailEntry> readType(@NotNull EmailAccountType type) {
        EmailReader reader = readers.get(type);
        if (reader == null) {
            logger.warningFormat("[%s][readAll] No reader was found for requested '%s' email type.",
                    getClass().getSimpleName(), type.name());
            // A missing reader gives an empty map instead of null, so callers need no null check.
            // This map is immutable, and when a reader exists its own map is returned as is,
            // without the copy readAll makes.
            return Collections.<String, EmailEntry>emptyMap();
        }
        return reader.readAll();
    }

    public Map<EmailAccountType,Map<String,EmailEntry>> readTypes(@NotNull EmailAccountType... types) {
        Map<EmailAccountType,Map<String, EmailEntry>> results = new HashMap<EmailAccountType,Map<String, EmailEntry>>();
        for (EmailAccountType type : types) {
            // A type passed twice is read twice, and the later result replaces the first; passing
            // no types gives an empty map.
            results.put(type, readType(type));
        }
        return results;
    }
    public void wipeAll() {
        for (EmailReader reader : readers.values()) {
            reader.wipe();
        }
    }
}
