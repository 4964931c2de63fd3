/*
 * Runs every injected substitutor over a text in turn, each one working on the previous one's
 * output. Only the map's values are used, in the map's iteration order, so one placeholder can
 * expand into another that a later substitutor replaces.
 */
package net.quaritor.mobicontrol.deviceinfo;

import com.google.inject.Inject;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class VariableProcessor {

    private final Map<String, Substitutor> substitutors;

    @Inject
    public VariableProcessor(@NotNull @VariableBinding final Map<String, Substitutor> substitutors) {
        this.substitutors = substitutors;
    }

    public String substituteAll(final String text) {
        String result = text;

        for (final Substitutor substitutor : substitutors.values()) {
            result = substitutor.substitute(result);
        }

        return result;
    }
}
