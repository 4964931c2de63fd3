/*
 * Holds one Exchange account's settings as a mutable value object that Android can flatten into a
 * Parcel and rebuild through CREATOR. writeToParcel and readFromParcel must handle the fields in
 * the same order. Subclasses call them first and then append their own fields, so the base layout
 * is a fixed prefix of every subclass layout. Several getters with other names return the same
 * fields as the plain accessors, so one setter can change two views of the account. Allowed
 * domains travel as one comma-joined string and are split back into a set. Start and end times can
 * arrive packed as hours and minutes in one int.
 */
package net.quaritor.mobicontrol.email.exchange.configuration;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.email.EmailEntry;
import net.quaritor.mobicontrol.email.common.EmailAccountType;
import net.quaritor.mobicontrol.bf.collect.Joiner;

import org.jetbrains.annotations.Nullable;

public class BaseExchangeAccount extends EmailEntry implements Parcelable {
    /**
     * Last minute of a day: 23 * 60 + 59 = 1439.
     */
    public static final int MAX_MINUTES_OF_DAY = 1439;
    /**
     * Mask for one 16-bit half of a packed time; together with HOUR_SHIFT it separates hours (high
     * half) from minutes (low half).
     */
    public static final int MAX_UNSIGNED_SHORT = 0xFFFF;
    public static final int MINUTES_PER_HOUR = 60;
    public static final int HOUR_SHIFT = 16;

    /**
     * Android looks up this public static field by name to rebuild instances from a Parcel.
     * Subclasses declare their own CREATOR so that the right type comes back.
     */
    public static final Creator<BaseExchangeAccount> CREATOR = new BaseExchangeAccountCreator();

    /**
     * Compiled once and used by setAllowedDomains to split the comma list.
     */
    private static final Pattern COMMA_PATTERN = Pattern.compile(",");

    private boolean encrypted;
    private String emailAddress;
    private boolean useSsl;
    private String domain;
    private String serverAddress;
    private boolean acceptCertificates;
    private int timeout;
    private boolean enabled;
    private String serverUrl;
    private String userDomain;
    private String serverPath;
    private String username;
    private String password;
    private String loginName;
    private int syncPeriod;
    /**
     * Final and owned by this object. setAllowedDomains replaces its contents, and
     * getAllowedDomains hands out only a read-only view.
     */
    private final Set<String> allowedDomains = new HashSet<>();
    private int syncMinimum;
    private int syncMaximum;
    private int startMinutes;
    private int endMinutes;
    private String signature;
    private String certificate;
    private String certificateName;
    private int flags;
    private int syncInterval;

    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * Tests for null only, so an empty string counts as present. NitrodeskAccount.matches builds
     * on these has-checks.
     */
    public boolean hasServerUrl() {
        return serverUrl != null;
    }

    public String getUserDomain() {
        return userDomain;
    }

    public boolean hasUserDomain() {
        return userDomain != null;
    }

    public String getServerPath() {
        return serverPath;
    }

    public boolean hasServerPath() {
        return serverPath != null;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getLoginName() {
        return loginName;
    }

    public int getSyncPeriod() {
        return syncPeriod;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Replaces the whole set rather than adding to it. Null or "" leave the set empty.
     * "a.com,b.com,a.com" gives {a.com, b.com}, with the duplicate merging in the set. Parts are
     * not trimmed, so "a.com, b.com" keeps " b.com" with its leading space.
     */
    public void setAllowedDomains(final String theAllowedDomains) {
        allowedDomains.clear();
        if (!TextUtils.isEmpty(theAllowedDomains)) {
            allowedDomains.addAll(Arrays.asList(COMMA_PATTERN.split(theAllowedDomains)));
        }
    }

    public void setSyncMinimum(int syncMinimum) {
        this.syncMinimum = syncMinimum;
    }

    public void setSyncMaximum(int syncMaximum) {
        this.syncMaximum = syncMaximum;
    }

    public void setStartMinutes(int startMinutes) {
        this.startMinutes = startMinutes;
    }

    public void setEndMinutes(int endMinutes) {
        this.endMinutes = endMinutes;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setUserDomain(String userDomain) {
        this.userDomain = userDomain;
    }

    public void setServerPath(String serverPath) {
        this.serverPath = serverPath;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setSyncPeriod(int syncPeriod) {
        this.syncPeriod = syncPeriod;
    }

    /**
     * Read-only view of the live set, so later setAllowedDomains calls show through it; callers
     * cannot add or remove entries.
     */
    public Set<String> getAllowedDomains() {
        return Collections.unmodifiableSet(allowedDomains);
    }

    public int getSyncMinimum() {
        return syncMinimum;
    }

    public int getSyncMaximum() {
        return syncMaximum;
    }

    public int getStartMinutes() {
        return startMinutes;
    }

    public int getEndMinutes() {
        return endMinutes;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(final String signature) {
        this.signature = signature;
    }

    public String getCertificate() {
        return certificate;
    }

    public void setCertificate(@Nullable final String certificate) {
        this.certificate = certificate;
    }

    /**
     * The names the processors use. They follow the storage map of the configuration readers:
     * "id" is kept in emailAddress, "server" in serverUrl, "user" in serverPath, "displayName" in
     * password, and the hash of the section in domain.
     */
    public String getId() {
        return emailAddress;
    }

    public String getServer() {
        return serverUrl;
    }

    public void setServer(final String server) {
        this.serverUrl = server;
    }

    public String getUserName() {
        return serverPath;
    }

    public void setUserName(final String userName) {
        this.serverPath = userName;
    }

    /**
     * Returns the same container as getCertificateSource, so it depends only on certificateName.
     */
    public Container getContainer() {
        return getCertificateSource();
    }

    public String getDisplayName() {
        return password;
    }

    public String getCalculatedHash() {
        return domain;
    }

    public void setSyncInterval(final int syncInterval) {
        this.syncInterval = syncInterval;
    }

    public int getSyncInterval() {
        return syncInterval;
    }

    /**
     * A null or empty certificate name gives Container.empty(); any other name is wrapped as it
     * stands.
     */
    public Container getCertificateSource() {
        return (TextUtils.isEmpty(certificateName) ? Container.empty() : Container.of(certificateName));
    }

    public void setCertificateName(final String certificateName) {
        this.certificateName = certificateName;
    }

    /**
     * 0 tells Android that no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fixed layout that readFromParcel reads back. Parcel stores no field names, so any
     * shift in position misreads every later value. Booleans go as 1/0 ints. type must be set
     * before writing, since its code is taken without a null check.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(emailAddress);
        parcel.writeString(type.getInternCode());
        parcel.writeString(serverUrl);
        parcel.writeString(userDomain);
        parcel.writeString(serverPath);
        parcel.writeString(username);
        parcel.writeString(password);
        parcel.writeString(loginName);
        parcel.writeInt(syncPeriod);
        parcel.writeInt(encrypted ? 1 : 0);
        parcel.writeInt(useSsl ? 1 : 0);
        parcel.writeInt(syncMinimum);
        parcel.writeInt(startMinutes);
        parcel.writeInt(endMinutes);
        parcel.writeInt(syncMaximum);

        // Joined with commas so that readFromParcel can split it again through setAllowedDomains.
        // An empty set joins to "" and reads back as an empty set. Order is lost, which a set does
        // not need.
        final String allowedDomains = Joiner.on(",").join(this.allowedDomains);
        parcel.writeString(allowedDomains);
        parcel.writeInt(acceptCertificates ? 1 : 0);

        parcel.writeInt(getFlags());

        parcel.writeInt(enabled ? 1 : 0);
        parcel.writeInt(timeout);
        parcel.writeString(serverAddress);
        parcel.writeString(domain);

        // Each of the three optional strings gets a 1/0 presence marker, and its value is written
        // only when the marker is 1; readFromParcel checks the same markers.
        parcel.writeInt(signature == null ? 0 : 1);
        if (signature != null) {
            parcel.writeString(signature);
        }
        parcel.writeInt(certificate == null ? 0 : 1);
        if (certificate != null) {
            parcel.writeString(certificate);
        }
        parcel.writeInt(certificateName == null ? 0 : 1);
        if (certificateName != null) {
            parcel.writeString(certificateName);
        }
        parcel.writeInt(syncInterval);
    }

    /**
     * Mirror of writeToParcel in exactly the same order. It is protected so that subclass readers
     * can call it first and then read their own appended fields. The creators call it on a freshly
     * constructed instance.
     */
    protected void readFromParcel(Parcel parcel) {
        emailAddress = parcel.readString();
        // Maps the code written from type.getInternCode() back to the account type.
        type = EmailAccountType.fromString(parcel.readString());
        serverUrl = parcel.readString();
        userDomain = parcel.readString();
        serverPath = parcel.readString();
        username = parcel.readString();
        password = parcel.readString();
        loginName = parcel.readString();
        syncPeriod = parcel.readInt();
        encrypted = (parcel.readInt() == 1);
        useSsl = (parcel.readInt() == 1);
        syncMinimum = parcel.readInt();
        startMinutes = parcel.readInt();
        endMinutes = parcel.readInt();
        syncMaximum = parcel.readInt();

        String allowedDomains = parcel.readString();
        // Goes through the setter so the joined string is split back into the set, replacing any
        // earlier contents.
        setAllowedDomains(allowedDomains);
        acceptCertificates = parcel.readInt() == 1;

        setFlags(parcel.readInt());

        enabled = ((parcel.readInt() == 1));
        timeout = parcel.readInt();
        this.serverAddress = parcel.readString();
        this.domain = parcel.readString();

        // When a marker is 0 the field is not assigned and keeps what the instance held, which is
        // null for the creators' new objects.
        if (parcel.readInt() == 1) {
            signature = parcel.readString();
        }
        if (parcel.readInt() == 1) {
            certificate = parcel.readString();
        }
        if (parcel.readInt() == 1) {
            certificateName = parcel.readString();
        }
        syncInterval = parcel.readInt();
    }

    /**
     * Value equality with an exact class check, so a subclass instance never equals a base
     * instance. String fields and the domain set are compared null-safely: two nulls are equal,
     * and null against a value is not. Subclasses call this first and then compare their own
     * fields.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final BaseExchangeAccount that = (BaseExchangeAccount) o;

        if (acceptCertificates != that.acceptCertificates) {
            return false;
        } else if (flags != that.flags) {
            return false;
        } else if (timeout != that.timeout) {
            return false;
        } else if (syncPeriod != that.syncPeriod) {
            return false;
        } else if (enabled != that.enabled) {
            return false;
        } else if (syncMaximum != that.syncMaximum) {
            return false;
        } else if (endMinutes != that.endMinutes) {
            return false;
        } else if (startMinutes != that.startMinutes) {
            return false;
        } else if (syncMinimum != that.syncMinimum) {
            return false;
        } else if (useSsl != that.useSsl) {
            return false;
        } else if (encrypted != that.encrypted) {
            return false;
        } else if (signature != null ? !signature.equals(that.signature) : that.signature != null) {
            return false;
        } else if (certificate != null ? !certificate.equals(that.certificate) : that.certificate != null) {
            return false;
        } else if (password != null ? !password.equals(that.password) : that.password != null) {
            return false;
        } else if (userDomain != null ? !userDomain.equals(that.userDomain) : that.userDomain != null) {
            return false;
        } else if (loginName != null ? !loginName.equals(that.loginName) : that.loginName != null) {
            return false;
        } else if (emailAddress != null ? !emailAddress.equals(that.emailAddress) : that.emailAddress != null) {
            return false;
        } else if (username != null ? !username.equals(that.username) : that.username != null) {
            return false;
        } else if (allowedDomains != null ? !allowedDomains.equals(that.allowedDomains) : that.allowedDomains != null) {
            return false;
        } else {
            if (serverUrl != null ? !serverUrl.equals(that.serverUrl) : that.serverUrl != null) {
                return false;
            }
            return !(serverPath != null ? !serverPath.equals(that.serverPath) : that.serverPath != null);
        }
    }

    /**
     * Folds fields in with the usual multiply-by-31 scheme, starting from emailAddress. Every
     * field hashed here is also compared in equals, so equal accounts hash equally.
     */
    @Override
    public int hashCode() {
        int result = (emailAddress != null ? emailAddress.hashCode() : 0);
        result = 31 * result + (serverUrl != null ? serverUrl.hashCode() : 0);
        result = 31 * result + (userDomain != null ? userDomain.hashCode() : 0);
        result = 31 * result + (serverPath != null ? serverPath.hashCode() : 0);
        result = 31 * result + (username != null ? username.hashCode() : 0);
        result = 31 * result + (password != null ? password.hashCode() : 0);
        result = 31 * result + (loginName != null ? loginName.hashCode() : 0);
        result = 31 * result + syncPeriod;
        result = 31 * result + (enabled ? 1 : 0);
        result = 31 * result + timeout;
        result = 31 * result + (useSsl ? 1 : 0);
        result = 31 * result + (acceptCertificates ? 1 : 0);
        result = 31 * result + (allowedDomains != null ? allowedDomains.hashCode() : 0);
        result = 31 * result + syncMinimum;
        result = 31 * result + syncMaximum;
        result = 31 * result + startMinutes;
        result = 31 * result + endMinutes;
        result = 31 * result + (encrypted ? 1 : 0);
        result = 31 * result + flags;
        result = 31 * result + (signature != null ? signature.hashCode() : 0);
        result = 31 * result + (certificate != null ? certificate.hashCode() : 0);
        return result;
    }

    /**
     * Unpacks a time whose high 16 bits hold hours and whose low 16 bits hold minutes. Example: (9
     * << 16) | 30 = 589854 gives 9 * 60 + 30 = 570.
     */
    private static int toMinutes(final int encodedTime) {
        return (((encodedTime >> HOUR_SHIFT) & MAX_UNSIGNED_SHORT) * MINUTES_PER_HOUR) + (encodedTime & MAX_UNSIGNED_SHORT);
    }

    /**
     * Takes the packed hour/minute form through toMinutes, unlike setStartMinutes, which takes
     * minutes directly.
     */
    public void setStartTime(final int encodedTime) {
        final int minutes = toMinutes(encodedTime);
        startMinutes = (minutes < 0 ? 0 : minutes);
    }

    /**
     * Same decoding as setStartTime, but a negative result becomes MAX_MINUTES_OF_DAY instead of
     * 0.
     */
    public void setEndTime(final int encodedTime) {
        final int minutes = toMinutes(encodedTime);
        endMinutes = (minutes < 0 ? MAX_MINUTES_OF_DAY : minutes);
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public boolean isUseSsl() {
        return useSsl;
    }

    public void setUseSsl(boolean useSsl) {
        this.useSsl = useSsl;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getDomain() {
        return domain;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public boolean isAcceptCertificates() {
        return acceptCertificates;
    }

    public void setAcceptCertificates(boolean acceptCertificates) {
        this.acceptCertificates = acceptCertificates;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Static, so it is bound at compile time in copy, and copy therefore always yields a plain
     * BaseExchangeAccount.
     */
    protected static BaseExchangeAccount create() {
        return new BaseExchangeAccount();
    }

    /**
     * Copies only the email address, login name, server path, user domain and server URL. Every
     * other field, including password, flags and allowed domains, stays at its default in the
     * copy.
     */
    public BaseExchangeAccount copy() {
        final BaseExchangeAccount result = create();
        result.setEmailAddress(getEmailAddress());
        result.setLoginName(getLoginName());
        result.setServerPath(getServerPath());
        result.setUserDomain(getUserDomain());
        result.setServerUrl(getServerUrl());

        return result;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(final int flags) {
        this.flags = flags;
    }
}
