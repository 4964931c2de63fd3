package net.quaritor.mobicontrol.remotecontrol;

import net.quaritor.mobicontrol.mdmconfig.ApiConfiguration;
import net.quaritor.mobicontrol.mdmconfig.RcConfiguration;

/**
 * Matchers that decide whether a remote-control module fits the detected configuration.
 */
public final class CompatibilityMatchers {

    public interface Matcher {
        boolean matches(RcConfiguration rcConfiguration, ApiConfiguration apiConfiguration);
    }

    private static final Matcher MATCH_ALL = new Matcher() {
        @Override
        public boolean matches(RcConfiguration rcConfiguration, ApiConfiguration apiConfiguration) {
            return true;
        }
    };

    private CompatibilityMatchers() {
    }

    /**
     * A matcher that fits every configuration.
     */
    public static Matcher matchAll() {
        return MATCH_ALL;
    }
}
