/*
 * Mutable holder that FirewallProxyStateCommand.parseArguments fills with the requested on/off
 * flag and the target container id.
 */
package net.quaritor.mobicontrol.firewall;

/**
 * Arguments container for {@link FirewallProxyStateCommand}.
 */
class FirewallProxyStateArguments {
    final FirewallProxyStateCommand owner;
    boolean enabled;
    String containerId;

    FirewallProxyStateArguments(FirewallProxyStateCommand owner) {
        this.owner = owner;
    }
}
