package net.quaritor.mobicontrol.firewall;

import java.util.List;

/**
 * Per-container firewall operations; an instance is looked up through PolicyManager.getPolicy for
 * a given container. getRuleTypes limits which rule types the processor reads, adds or removes.
 */
public interface FirewallManager {
    /**
     * Returns the rule types supported by container.
     * @return rule types
     */
    List<FirewallRuleType> getRuleTypes();

    /**
     * Sets firewall host and port
     * @param host - firewall host
     * @param port - firewall port
     */
    void setProxy(String host, int port);

    /**
     * Sets forbidden URLs (used by URL filter).
     * @param urlList list of URLs, used by URL filter
     */
    void setBlockedUrls(List<String> urlList);

    /**
     * Adds rules to the firewall
     *
     * @param rules the rules
     * @param type the rule type
     */
    void addRules(List<String> rules, FirewallRuleType type);

    /**
     * Enables or disables firewall proxy
     * @param enable firewall proxy state
     */
    void setProxyEnabled(boolean enable);

    /**
     * Removes rules from firewall.
     * @param rules list of rules
     * @param type rule type
     */
    void removeRules(List<String> rules, FirewallRuleType type);

    /**
     * Enables or disables firewall rules
     * @param enable firewall state to set
     */
    void setFirewallEnabled(boolean enable);
}
