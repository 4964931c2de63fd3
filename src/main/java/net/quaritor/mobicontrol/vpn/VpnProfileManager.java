package net.quaritor.mobicontrol.vpn;

import net.quaritor.mobicontrol.processing.PolicyException;

import java.util.Collection;

/**
 * One implementation per VPN type. The processor looks it up by VpnKey and also queries all of
 * them for orphan cleanup.
 */
public interface VpnProfileManager {

    /**
     * Gets names of VPN profiles that are managed by this manager
     * @return profile names.
     */
    Collection<String> getProfileNames();

    /**
     * Deletes VPN profile.
     * @param profileName Name of the profile to delete.
     */
    void deleteProfile(String profileName);

    /**
     * Sets or updates VPN profile.
     * @param vpnConfig Profile configuration.
     * @return true if profile updated successfully, false otherwise.
     */
    boolean setProfile(VpnConfig vpnConfig) throws PolicyException;
}
