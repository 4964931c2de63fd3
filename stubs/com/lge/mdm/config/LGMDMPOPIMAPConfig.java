// Stand-in for the vendor MDM's POP3/IMAP account configuration (com.lge.mdm.config.LGMDMPOPIMAPConfig): the fields the callers fill.
package com.lge.mdm.config;

public class LGMDMPOPIMAPConfig {
    public String name;
    public int accountType;
    public String userEmail;
    public String POPIMAPuserName;
    public String POPIMAPpassword;
    public String POPIMAPserverAddress;
    public String POPIMAPserverPort;
    public boolean POPIMAPSSLRequired;
    public boolean POPIMAPpasswordAuthentication;
    public String SMTPuserName;
    public String SMTPPassword;
    public String SMTPServerAddress;
    public String SMTPServerPort;
    public boolean SMTPSSLRequired;
    public boolean SMTPpasswordAuthentication;
    public int retrieveInterval;
    public int maxMailsToShow;
    public boolean attachmentsEnabled;
    public int maxAttachmentSize;
    public int requireEncryptionSMIMEAlgorithm;
    public boolean requireSignedSMIMEMessages;
    public boolean requireEncryptedSMIMEMessages;
    public int signedSMIMEAlgorithm;
    public boolean allowSMIMESoftCerts;
}
