/*
 * Holds DNS servers, search domains and routes alongside the type passed to AccountName. The lists
 * are stored as passed, so later changes to them by the caller show through the getters, and a
 * null list is returned as null.
 */
package net.quaritor.mobicontrol.vpn;

import java.util.List;

public class VpnNetworkLists extends AccountName {

    private final List<String> dnsServers;
    private final List<String> searchDomains;
    private final List<String> routes;

    public VpnNetworkLists(String type, List<String> dnsServers, List<String> searchDomains, List<String> routes) {
        super(type);
        this.dnsServers = dnsServers;
        this.searchDomains = searchDomains;
        this.routes = routes;
    }

    public List<String> getDnsServers() {
        return dnsServers;
    }

    public List<String> getSearchDomains() {
        return searchDomains;
    }

    public List<String> getRoutes() {
        return routes;
    }

}
