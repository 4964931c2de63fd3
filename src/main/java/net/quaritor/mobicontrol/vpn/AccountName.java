/*
 * Holds one account name string, fixed at construction and returned unchanged.
 */
package net.quaritor.mobicontrol.vpn;

public class AccountName {
    private final String name;

    public AccountName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

}
