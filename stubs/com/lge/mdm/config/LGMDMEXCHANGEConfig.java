// Stand-in for the vendor MDM's Exchange account configuration (com.lge.mdm.config.LGMDMEXCHANGEConfig): the fields the callers fill.
package com.lge.mdm.config;

public class LGMDMEXCHANGEConfig {
    public String name;
    public String domain;
    public String userName;
    public String userEmail;
    public String password;
    public String serverAddress;
    public boolean SSLRequired;
    public boolean allowHTMLEmail;
    public boolean CalendarSyncronization;
    public boolean ContactsSyncronization;
    public boolean EmailSyncronization;
    public boolean TasksSyncronization;
    public boolean attachmentsEnabled;
    public int maxEmailBodyTruncationSize;
    public int maxEmailHTMLBodyTruncationSize;
    public int maxAttachmentSize;
    public int requireEncryptionSMIMEAlgorithm;
    public int allowSMIMEEncryptionAlgorithmNegotiation;
    public int IdentityCertificateId;
    public int signedSMIMEAlgorithm;
    public boolean requireEncryptedSMIMEMessages;
    public boolean allowSMIMESoftCerts;
    public int maxEmailAgeFilter;
    public int maxCalenderAgeFilter;
    public int retrieveInterval;
}
