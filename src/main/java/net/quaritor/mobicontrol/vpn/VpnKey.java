/*
 * A value key of account name and user name. equals and hashCode compare both strings, so
 * VpnKey.of and fromConfig give interchangeable map keys for equal pairs.
 */
package net.quaritor.mobicontrol.vpn;

import org.jetbrains.annotations.NotNull;

/**
 * Key that maps a VPN configuration to its profile manager.
 */
public class VpnKey {

    private final String accountName;
    private final String userName;

    VpnKey(@NotNull String accountName, @NotNull String userName) {
        this.accountName = accountName;
        this.userName = userName;
    }

    public static VpnKey of(@NotNull String accountName, @NotNull String userName) {
        return new VpnKey(accountName, userName);
    }

    /**
     * Built from the account name text and the auth identifier, not the profile name, so every
     * profile sharing both resolves to the same manager.
     */
    public static VpnKey fromConfig(VpnConfig vpnConfig) {
        return new VpnKey(vpnConfig.getAccountNameText(), vpnConfig.getAuthIdentifier());
    }

    /**
     * Requires exactly the same class, so subclass instances never compare equal. Both fields must
     * be non-null, or this method and hashCode throw NullPointerException.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        VpnKey other = (VpnKey) object;
        return accountName.equals(other.accountName) && userName.equals(other.userName);
    }

    @Override
    public int hashCode() {
        int result = accountName.hashCode();
        result = 31 * result + userName.hashCode();
        return result;
    }
}
