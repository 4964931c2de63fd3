// Stand-in for the vendor MDM's Wi-Fi network configuration (com.lge.mdm.config.LGMDMWifiConfiguration):
// the network fields the callers fill, and the enterprise (EAP) values kept by the setters.
package com.lge.mdm.config;

import java.util.BitSet;

public class LGMDMWifiConfiguration {
    public int networkId = -1;
    public String SSID;
    public int status;
    public int priority;
    public boolean hiddenSSID;
    public String preSharedKey;
    public String[] wepKeys = new String[4];
    public int wepTxKeyIndex;
    public BitSet allowedKeyManagement = new BitSet();
    public BitSet allowedProtocols = new BitSet();
    public BitSet allowedAuthAlgorithms = new BitSet();
    public BitSet allowedPairwiseCiphers = new BitSet();
    public BitSet allowedGroupCiphers = new BitSet();

    private String eap;
    private String phase2;
    private String identity;
    private String password;
    private String anonymousIdentity;
    private String clientCert;
    private String privateKey;
    private String caCert;

    public void setEap(final String eap) {
        this.eap = eap;
    }

    public void setPhase2(final String phase2) {
        this.phase2 = phase2;
    }

    public String getPhase2() {
        return phase2;
    }

    public void setIdentity(final String identity) {
        this.identity = identity;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    public void setAnonymousIdentity(final String anonymousIdentity) {
        this.anonymousIdentity = anonymousIdentity;
    }

    public void setClientCert(final String clientCert) {
        this.clientCert = clientCert;
    }

    public String getClientCert() {
        return clientCert;
    }

    public void setPrivateKey(final String privateKey) {
        this.privateKey = privateKey;
    }

    public void setCaCert(final String caCert) {
        this.caCert = caCert;
    }
}
