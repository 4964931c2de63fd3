package net.quaritor.mobicontrol.firewall;

/**
 * Types of firewall rules
 */
public enum FirewallRuleType {
    /**
     * Firewall rules that allow
     */
    RULE_ALLOW,
    /**
     * Firewall rules that deny
     */
    RULE_DENY,
    /**
     * Firewall rules that reroute
     */
    RULE_REROUTE,
    /**
     * Exception rules
     */
    RULE_EXCEPTIONS
}
