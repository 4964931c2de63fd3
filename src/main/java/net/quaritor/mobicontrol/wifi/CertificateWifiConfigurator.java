/*
 * Adds certificate aliases to a WifiConfiguration's EAP setup. After the parent's EAP setup, the
 * enterprise config gets a client certificate alias and a CA certificate alias, each only when the
 * settings name that certificate. Each alias is the inherited lookup passed through
 * StringUtils.encode.
 */
package net.quaritor.mobicontrol.wifi;

import android.net.wifi.WifiConfiguration;
import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.certificate.CertificateDatabase;
import net.quaritor.mobicontrol.util.StringUtils;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("rawtypes")
public class CertificateWifiConfigurator extends EapWifiConfigurator {

	@Inject
	public CertificateWifiConfigurator(final @NotNull CertificateDatabase database) {
		super(database);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void configureEap(WifiSettings source, WifiConfiguration config) {
    	// The parent's EAP setup runs first, so any alias it set is replaced by the ones below.
    	super.configureEap(source, config);
    	
        if (!TextUtils.isEmpty(source.getUserCertificateName())) {
            // Sets client_cert to keystore://USRCERT_<alias> and the private key to USRPKEY_<alias>.
            config.enterpriseConfig.setClientCertificateAlias(StringUtils.encode(getUserCertificate(source)));
        }

        if (!TextUtils.isEmpty(source.getCaCertificateName())) {
            // A null or empty CA certificate name leaves the CA alias untouched, just as an empty
            // user certificate name does for the client alias.
            config.enterpriseConfig.setCaCertificateAlias(StringUtils.encode(getCaCertificate(source)));
        }
    }
	
	
}
