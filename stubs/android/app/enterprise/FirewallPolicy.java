// Stand-in for the vendor enterprise SDK's firewall policy (android.app.enterprise.FirewallPolicy):
// keeps the allow/deny/reroute rules, the proxy rule and the on/off options the calls set, and answers from them.
package android.app.enterprise;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public class FirewallPolicy {

    private final EnterpriseDevice device;

    FirewallPolicy(final EnterpriseDevice device) {
        this.device = device;
    }

    private Set<String> rules(final String kind) {
        return device.shared("firewall." + kind, new Callable<Set<String>>() {
            @Override
            public Set<String> call() {
                return new LinkedHashSet<String>();
            }
        });
    }

    private boolean add(final String kind, final List<String> rules) {
        if (rules == null) {
            return false;
        }
        synchronized (device) {
            rules(kind).addAll(rules);
        }
        return true;
    }

    private boolean remove(final String kind, final List<String> rules) {
        if (rules == null) {
            return false;
        }
        synchronized (device) {
            return rules(kind).removeAll(rules) || rules.isEmpty();
        }
    }

    public boolean addIptablesAllowRules(final List<String> rules) {
        return add("allow", rules);
    }

    public boolean addIptablesDenyRules(final List<String> rules) {
        return add("deny", rules);
    }

    public boolean addIptablesRerouteRules(final List<String> rules) {
        return add("reroute", rules);
    }

    public boolean removeIptablesAllowRules(final List<String> rules) {
        return remove("allow", rules);
    }

    public boolean removeIptablesDenyRules(final List<String> rules) {
        return remove("deny", rules);
    }

    public boolean removeIptablesRerouteRules(final List<String> rules) {
        return remove("reroute", rules);
    }

    public List<String> getIptablesRules() {
        synchronized (device) {
            final List<String> all = new ArrayList<String>();
            all.addAll(rules("allow"));
            all.addAll(rules("deny"));
            all.addAll(rules("reroute"));
            final String proxy = device.get("firewall.proxy");
            if (proxy != null) {
                all.add(proxy);
            }
            return all;
        }
    }

    public boolean setIptablesProxyRules(final String server, final String port) {
        if (server == null || port == null) {
            return false;
        }
        device.put("firewall.proxy", server + ":" + port);
        return true;
    }

    public boolean setIptablesProxyOption(final boolean enabled) {
        return device.setFlag("firewall.proxyEnabled", enabled);
    }

    public boolean setIptablesOption(final boolean enabled) {
        return device.setFlag("firewall.enabled", enabled);
    }
}
