/*
 * Fills a plain Android WifiConfiguration from WifiSettings through the BaseProfileConfigurator
 * hooks. createProfile supplies a new configuration. applyCommon sets the SSID, the hidden flag
 * and the priority, and clears all five allowed-bit sets. There is one method per security mode
 * (none, WEP, WPA-PSK, EAP) that sets the key-management, auth and cipher bits, and
 * applyPostConfig marks the result enabled. Because applyCommon clears bits, a mode method's bits
 * survive only if that method runs after it.
 */
package net.quaritor.mobicontrol.wifi;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.AuthAlgorithm;
import android.net.wifi.WifiConfiguration.GroupCipher;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiConfiguration.PairwiseCipher;
import android.text.TextUtils;

import net.quaritor.mobicontrol.util.StringUtils;
import net.quaritor.mobicontrol.wifi.profile.BaseProfileConfigurator;

public class DefaultWifiConfigurator extends BaseProfileConfigurator<WifiConfiguration> {
	
    @Override
    protected void configureNone(WifiSettings source, WifiConfiguration config) {
        config.allowedKeyManagement.set(KeyMgmt.NONE);
    }

    @Override
    protected void configureWep(WifiSettings source, WifiConfiguration config) {
        String password = source.getPassword();
        if (!TextUtils.isEmpty(password)) {
            // The key goes in slot 0, which matches wepTxKeyIndex below. An empty or null password
            // leaves slot 0 unset, but the WEP bits are still set.
            config.wepKeys[0] = WepKeyUtils.normalizeWepKey(password);
        }
        config.wepTxKeyIndex = 0;
        config.allowedAuthAlgorithms.set(AuthAlgorithm.OPEN);
        // Both open and shared-key authentication are allowed, and both WEP40 and WEP104 group
        // ciphers, so the configuration does not pin one key length.
        config.allowedAuthAlgorithms.set(AuthAlgorithm.SHARED);
        config.allowedKeyManagement.set(KeyMgmt.NONE);
        config.allowedGroupCiphers.set(GroupCipher.WEP40);
        config.allowedGroupCiphers.set(GroupCipher.WEP104);
    }

    @Override
    protected void configureWpa(WifiSettings source, WifiConfiguration config) {
        config.allowedGroupCiphers.set(GroupCipher.TKIP);
        config.allowedGroupCiphers.set(GroupCipher.CCMP);
        config.allowedKeyManagement.set(KeyMgmt.WPA_PSK);
        config.allowedPairwiseCiphers.set(PairwiseCipher.CCMP);
        config.allowedPairwiseCiphers.set(PairwiseCipher.TKIP);
        String password = source.getPassword();
        if (!TextUtils.isEmpty(password)) {
            // The pre-shared key is stored quoted. An empty or null password leaves preSharedKey
            // unset while the WPA_PSK bits stay set.
            config.preSharedKey = StringUtils.quote(password);
        }
    }

    @Override
    protected void configureEap(WifiSettings source, WifiConfiguration config) {
    }

    @Override
    protected WifiConfiguration createProfile() {
        return new WifiConfiguration();
    }
	
	@Override
	protected void applyCommon(final WifiSettings source,
			final WifiConfiguration config) {
		// The SSID is stored quoted, the form WifiConfiguration uses for text SSIDs. hiddenSSID
		// makes the platform look for the network even when it is not broadcast.
		config.SSID = StringUtils.quote(source.getSsid());
		config.hiddenSSID = true;
		config.priority = 40;
		// Clearing every bit set here means the bits that remain are the ones the mode method sets
		// afterwards, not leftovers.
		config.allowedAuthAlgorithms.clear();
		config.allowedGroupCiphers.clear();
		config.allowedKeyManagement.clear();
		config.allowedPairwiseCiphers.clear();
		config.allowedProtocols.clear();
	}

    @Override
    protected void applyPostConfig(WifiSettings source, WifiConfiguration config) {
        // Marks the finished configuration as enabled.
        config.status = WifiConfiguration.Status.ENABLED;
    }

}
