/*
 * Expands a fixed set of percent-delimited macro names into groups of package names. Any other
 * string passes through unchanged as a one-element set.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Collection;
import java.util.Map;

/**
 * Resolves application macros into list of application package names.
 */
public final class ApplicationMacroResolver {

    private ApplicationMacroResolver() {
        // prevents instantiation
    }

    /**
     * Keys must match exactly, including the percent signs and letter case. ImmutableMap.of
     * rejects duplicate keys.
     */
    private static final Map<String, ImmutableSet<String>> APP_MACROS = ImmutableMap.of(
            "%browser%", ImmutableSet.of("com.android.browser",
                    "com.google.android.browser",
                    "com.sec.android.app.sbrowser"),
            "%play%", ImmutableSet.of("com.android.vending",
                    "com.google.android.finsky"),
            "%youtube%", ImmutableSet.of("com.google.android.youtube"),
            "%settings%", ImmutableSet.of("com.android.settings"));

    public static Collection<String> resolvePackageName(String packageName) {
        // For example, "%play%" yields two package names, while "com.example.app" comes back as a
        // set holding only itself.
        return APP_MACROS.containsKey(packageName) ? APP_MACROS.get(packageName) : ImmutableSet.of(packageName);
    }
}
