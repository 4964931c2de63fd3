/*
 * Mutable holder that FirewallProxyCommand.parseArguments fills with the host, port and container
 * id it validated.
 */
package net.quaritor.mobicontrol.firewall;

/**
 * Arguments container for {@link FirewallProxyCommand}.
 */
class FirewallProxyArguments {
    String host;
    int port;
    String containerId;

    final FirewallProxyCommand owner;

    FirewallProxyArguments(FirewallProxyCommand owner) {
        this.owner = owner;
    }
}
