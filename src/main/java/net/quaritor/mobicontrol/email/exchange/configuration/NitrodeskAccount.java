/*
 * Account variant that adds a port, timeoutSeconds, hostName and sslCertificate. These are
 * appended to the base Parcel layout and covered by equals and hashCode. A set of client-specific
 * getters returns base or own fields under other names, so setting syncMinimum, for example, also
 * sets the polling interval. matches decides whether this account belongs to a given server URL,
 * server path, user domain and username.
 */
package net.quaritor.mobicontrol.email.exchange.configuration;

import android.os.Parcel;
import android.text.TextUtils;

public class NitrodeskAccount extends BaseExchangeAccount {
    /**
     * Hides the base CREATOR, so unparcelling yields a NitrodeskAccount and also reads its four
     * added fields.
     */
    public static final Creator<NitrodeskAccount> CREATOR = new NitrodeskAccountCreator();

    private int port;
    private int timeoutSeconds;
    private String hostName;
    private String sslCertificate;

    /**
     * The TouchDown names of the values, following the storage map of the readers.
     */
    public String getStoredHash() {
        return getServerAddress();
    }

    public String getLicenseKey() {
        return getHostName();
    }

    public String getSuppressions() {
        return getSslCertificate();
    }

    public int getEmailAgeFilter() {
        return getSyncPeriod();
    }

    public int getCalendarAgeFilter() {
        return getFlags();
    }

    public int getEmailBodyTruncationSize() {
        return getTimeout();
    }

    public int getEmailHtmlBodyTruncationSize() {
        return getTimeoutSeconds();
    }

    public int getMaxAttachmentSize() {
        return getSyncInterval();
    }

    public int getPollingInterval() {
        return getSyncMinimum();
    }

    public int getOffPeakPollingInterval() {
        return getSyncMaximum();
    }

    public boolean isSyncWhenRoaming() {
        return isEncrypted();
    }

    public String getTouchDownUserName() {
        return getLoginName();
    }

    public String getCertificateIssuer() {
        return getSignature();
    }

    public String getCertificateSerialNumber() {
        return getCertificate();
    }

    public int getPort() {
        return port;
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public String getHostName() {
        return hostName;
    }

    public String getSslCertificate() {
        return sslCertificate;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setTimeoutSeconds(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public void setSslCertificate(String sslCertificate) {
        this.sslCertificate = sslCertificate;
    }

    /**
     * All four checks must pass, evaluated left to right with short-circuiting. Server URL and
     * path must be stored (non-null) and equal exactly. Example: a stored userDomain of "" and
     * loginName of "" accept any domain and username, while a null stored userDomain fails the
     * whole match.
     */
    public boolean matches(final String theServerUrl, final String theServerPath, final String theUserDomain, final String theUsername) {
        return matchesServerUrl(theServerUrl) &&
                matchesServerPath(theServerPath) &&
                matchesUserDomain(theUserDomain) &&
                matchesUsername(theUsername);

    }

    private boolean matchesServerUrl(final String theServerUrl) {
        return hasServerUrl() && getServerUrl().equals(theServerUrl);
    }

    private boolean matchesServerPath(final String theServerPath) {
        return hasServerPath() && getServerPath().equals(theServerPath);
    }

    private boolean matchesUserDomain(final String theUserDomain) {
        return hasUserDomain() && matchesOptional(theUserDomain, getUserDomain());
    }

    /**
     * Passes only if a user domain is stored. Then an empty login name accepts any username;
     * otherwise the username must equal the login name.
     */
    private boolean matchesUsername(final String theUsername) {
        return hasUserDomain() && matchesOptional(theUsername, getLoginName());
    }

    /**
     * Base layout first, then port, timeoutSeconds, hostName and sslCertificate, in the order
     * readFromParcel reads them.
     */
    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(port);
        parcel.writeInt(timeoutSeconds);
        parcel.writeString(hostName);
        parcel.writeString(sslCertificate);
    }

    /**
     * Base fields first, since they lead the parcel.
     */
    @Override
    protected void readFromParcel(final Parcel parcel) {
        super.readFromParcel(parcel);
        port = parcel.readInt();
        timeoutSeconds = parcel.readInt();
        hostName = parcel.readString();
        sslCertificate = parcel.readString();
    }

    /**
     * The class check means a NitrodeskAccount only equals another NitrodeskAccount. Base fields
     * are compared next, then the four own fields, with strings compared null-safely.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        } else if (!super.equals(o)) {
            return false;
        }

        final NitrodeskAccount that = (NitrodeskAccount) o;

        if (port != that.port) {
            return false;
        } else if (timeoutSeconds != that.timeoutSeconds) {
            return false;
        } else if (hostName != null ? !hostName.equals(that.hostName) : that.hostName != null) {
            return false;
        }
        return !(sslCertificate != null ? !sslCertificate.equals(that.sslCertificate) : that.sslCertificate != null);
    }

    /**
     * Base hash extended with the same four fields that equals compares.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + port;
        result = 31 * result + timeoutSeconds;
        result = 31 * result + (hostName != null ? hostName.hashCode() : 0);
        result = 31 * result + (sslCertificate != null ? sslCertificate.hashCode() : 0);
        return result;
    }

    /**
     * A null or empty stored value matches anything. Otherwise theVal.equals is called, so a null
     * theVal against a non-empty stored value throws NullPointerException.
     */
    private static boolean matchesOptional(final String theVal, final String theOptionalVal) {
        return TextUtils.isEmpty(theOptionalVal) || theVal.equals(theOptionalVal);
    }
}
