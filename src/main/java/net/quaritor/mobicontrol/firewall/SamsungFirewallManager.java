/*
 * Applies firewall settings through the platform FirewallPolicy by turning each call into its
 * iptables methods. addRules and removeRules lowercase every incoming rule and push it to the
 * allow, deny or reroute list one rule at a time. Both log the full iptables rule list at debug
 * level before and after, so each change can be traced. setProxy and setFirewallEnabled pass
 * straight through to the policy, while URL blocking and the proxy report are only logged as
 * unsupported.
 */
package net.quaritor.mobicontrol.firewall;

import android.app.enterprise.FirewallPolicy;
import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Preconditions2;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SamsungFirewallManager implements FirewallManager {

    private static final String LOG_TAG = "SamsungFirewallManager";

    /**
     * The rule types reported to callers; RULE_EXCEPTIONS is absent here, matching addRule, which
     * only logs it as unsupported.
     */
    private static final FirewallRuleType[] RULES = new FirewallRuleType[]
            {FirewallRuleType.RULE_ALLOW, FirewallRuleType.RULE_DENY, FirewallRuleType.RULE_REROUTE};

    private final FirewallPolicy firewallPolicy;
    private final Logger logger;

    @Inject
    public SamsungFirewallManager(FirewallPolicy aFirewallPolicy, Logger aLogger) {
        firewallPolicy = aFirewallPolicy;
        logger = aLogger;
    }

    @Override
    public List<FirewallRuleType> getRuleTypes() {
        // Arrays.asList returns a fixed-size view over RULES, so callers cannot add or remove
        // entries, and setting an element would change the shared array.
        return Arrays.asList(RULES);
    }

    @Override
    public void addRules(@NotNull List<String> rules, @NotNull FirewallRuleType ruleType) {
        logger.warningFormat("[%s][addRules] IP-Tables {%s, rules=%s} configuring."
                , LOG_TAG
                , ruleType.name()
                , Arrays.toString(rules.toArray()));

        logger.debugFormat("[%s][addRules] IP-Tables before adding.", LOG_TAG);
        logger.debugFormat("%s", Arrays.toString(firewallPolicy.getIptablesRules().toArray()));

        // Each rule is handled separately, so a rejected rule is logged and the loop goes on with
        // the rest; a null element throws NullPointerException at toLowerCase.
        for (String rule : rules) {
            // The policy always receives lowercase text, however the rule was written by the
            // caller.
            rule = rule.toLowerCase();
            final boolean result = addRule(rule, ruleType);
            if (!result) {
                logger.debugFormat("[%s][addRules] IP-Tables, invalid rule '%s'.", LOG_TAG, rule);
            }
        }

        logger.debugFormat("[%s][addRules] IP-Tables after adding.", LOG_TAG);
        logger.debugFormat("%s", Arrays.toString(firewallPolicy.getIptablesRules().toArray()));
    }

    /**
     * Returns true only when the rule is non-empty and the policy call for its type reports
     * success. An empty rule, RULE_EXCEPTIONS or any other type yields false, which addRules logs
     * as an invalid rule.
     */
    private boolean addRule(@NotNull String rule, @NotNull FirewallRuleType ruleType) {
        boolean result = false;
        if (!TextUtils.isEmpty(rule)) {
            // The policy methods take lists, so the single rule is wrapped in a one-element list.
            final List<String> rules = Arrays.asList(rule);
            switch (ruleType) {
                case RULE_DENY:
                    result = firewallPolicy.addIptablesDenyRules(rules);
                    break;
                case RULE_ALLOW:
                    result = firewallPolicy.addIptablesAllowRules(rules);
                    break;
                case RULE_REROUTE:
                    result = firewallPolicy.addIptablesRerouteRules(rules);
                    break;
                case RULE_EXCEPTIONS:
                    logger.warningFormat("[%s][addRules] *** Exceptions not supported ***", LOG_TAG);
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    @Override
    public void removeRules(List<String> rules, FirewallRuleType ruleType) {
        logger.warningFormat("[%s][removeRules] IP-Tables {%s, rules=%s} configuring."
                , LOG_TAG
                , ruleType.name()
                , Arrays.toString(rules.toArray()));

        logger.debugFormat("[%s][removeRules] IP-Tables before removing.", LOG_TAG);
        logger.debugFormat("%s", Arrays.toString(firewallPolicy.getIptablesRules().toArray()));

        for (String rule : rules) {
            rule = rule.toLowerCase();
            final boolean result = removeRule(rule, ruleType);
            if (!result) {
                logger.debugFormat("[%s][removeRules] IP-Tables, invalid rule '%s'.", LOG_TAG, rule);
            }
        }

        logger.debugFormat("[%s][removeRules] IP-Tables after removing.", LOG_TAG);
        logger.debugFormat("%s", Arrays.toString(firewallPolicy.getIptablesRules().toArray()));
    }

    /**
     * Mirrors addRule with the remove methods. RULE_EXCEPTIONS has no case here and falls to
     * default, so it returns false without the unsupported warning.
     */
    private boolean removeRule(String rule, FirewallRuleType ruleType) {
        boolean result = false;
        if (!TextUtils.isEmpty(rule)) {
            final List<String> rules = Arrays.asList(rule);
            switch (ruleType) {
                case RULE_DENY:
                    result = firewallPolicy.removeIptablesDenyRules(rules);
                    break;
                case RULE_ALLOW:
                    result = firewallPolicy.removeIptablesAllowRules(rules);
                    break;
                case RULE_REROUTE:
                    result = firewallPolicy.removeIptablesRerouteRules(rules);
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    @Override
    public void setProxy(String proxyServer, int proxyPort) {
        // Both checks run before any logging or policy call.
        Preconditions2.checkNotEmpty(proxyServer, "proxyServer parameter can't be null or empty.");
        Preconditions2.checkArgument(proxyPort > 0, "proxyPort parameter should be greater than zero.");

        logger.debugFormat("[%s][configureProxy] - begin - host: %s, port: %s"
                , LOG_TAG, proxyServer, proxyPort);

        // The port reaches the policy as its decimal string, e.g. 8080 becomes "8080".
        firewallPolicy.setIptablesProxyRules(proxyServer, Integer.toString(proxyPort));

        logger.debugFormat("[%s][configureProxy] - end", LOG_TAG);
    }

    @Override
    public void setBlockedUrls(List<String> urls) {
        // Nothing is configured here: a non-empty list only produces an info log, and a null list
        // throws at isEmpty.
        if (!urls.isEmpty()) {
            logger.infoFormat("[%s][configureURLFilterRule] *** Not supported ***", LOG_TAG);
        }
    }

    @Override
    public void setProxyEnabled(boolean enabled) {
        // Only logs; no setting is changed for either value.
        if (enabled) {
            logger.infoFormat("[%s][setEnabledURLFilterReport] *** Not supported ***", LOG_TAG);
        }
    }

    @Override
    public void setFirewallEnabled(boolean enabled) {
        // The proxy option and the iptables option are switched together with the same flag, proxy
        // first.
        firewallPolicy.setIptablesProxyOption(enabled);
        firewallPolicy.setIptablesOption(enabled);

        logger.infoFormat("[%s] IP-Table rules %s!", LOG_TAG, (enabled) ? "enabled" : "disabled");
    }

}
