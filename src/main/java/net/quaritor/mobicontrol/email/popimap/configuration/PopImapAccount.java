/*
 * Holds one POP or IMAP account's settings: identity, sync and notification options, an incoming
 * and an outgoing server block, and local properties for the container and CAC authentication.
 * PopImapAccountRepository.loadAccount fills an instance through the setters, and callers read it
 * back through the getters. The object crosses process boundaries as a Parcelable. writeToParcel
 * emits the fields in a fixed order, and readFromParcel, reached through CREATOR and fromParcel,
 * reads them back in that same order. toString gives a multi-line dump with both passwords masked.
 */
package net.quaritor.mobicontrol.email.popimap.configuration;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.email.EmailEntry;
import net.quaritor.mobicontrol.email.common.EmailAccountType;
import net.quaritor.mobicontrol.util.StringHelper;

/**
 * POP/IMAP email account configuration settings.
 */
public class PopImapAccount extends EmailEntry implements Parcelable {

    /**
     * Builds an instance with every field at its Java default and then overwrites each field from
     * the parcel, so the parcel must have been written by writeToParcel with the same field order.
     */
    public static PopImapAccount fromParcel(final Parcel source) {
        final PopImapAccount account = new PopImapAccount();
        account.readFromParcel(source);
        return account;
    }

    /**
     * The repository keys its account map by this value upper-cased, so two ids that differ only
     * in case collide there.
     */
    private String id;
    private int syncInterval;
    private int emailNotification;
    private String signature;
    private boolean defaultFlag;
    private String address;

    // incoming
    private int inAuthType;
    private boolean inAcceptAllCert;
    private String inHost;
    private int inPort;
    private String inUser;
    private String inPassword;
    private boolean inUseSsl;
    private String inPrefix;

    // outgoing
    private int outAuthType;
    private boolean outAcceptAllCert;
    private String outHost;
    private int outPort;
    private String outUser;
    private String outPassword;
    private boolean outUseSsl;
    private String outPrefix;

    //local properties
    private String containerId;
    /**
     * Filled from the CacAuth key by the repository; hasCacAuthAccount looks for an account with
     * this flag set and a matching address.
     */
    private boolean cacAuth;

    public void setId(final String id) {
        this.id = id;
    }

    public void setSyncInterval(final int syncInterval) {
        this.syncInterval = syncInterval;
    }

    public void setEmailNotification(final int emailNotification) {
        this.emailNotification = emailNotification;
    }

    public void setSignature(final String signature) {
        this.signature = signature;
    }

    public void setDefaultFlag(final boolean defaultFlag) {
        this.defaultFlag = defaultFlag;
    }

    public void setAddress(final String address) {
        this.address = address;
    }

    public void setInAuthType(final int inAuthType) {
        this.inAuthType = inAuthType;
    }

    public void setInAcceptAllCert(final boolean inAcceptAllCert) {
        this.inAcceptAllCert = inAcceptAllCert;
    }

    public void setInHost(final String inHost) {
        this.inHost = inHost;
    }

    public void setInPort(final int inPort) {
        this.inPort = inPort;
    }

    public void setInUser(final String inUser) {
        this.inUser = inUser;
    }

    public void setInPassword(final String inPassword) {
        this.inPassword = inPassword;
    }

    public void setInUseSsl(final boolean inUseSsl) {
        this.inUseSsl = inUseSsl;
    }

    public void setInPrefix(final String inPrefix) {
        this.inPrefix = inPrefix;
    }

    public void setOutAuthType(final int outAuthType) {
        this.outAuthType = outAuthType;
    }

    public void setOutAcceptAllCert(final boolean outAcceptAllCert) {
        this.outAcceptAllCert = outAcceptAllCert;
    }

    public void setOutHost(final String outHost) {
        this.outHost = outHost;
    }

    public void setOutPort(final int outPort) {
        this.outPort = outPort;
    }

    public void setOutUser(final String outUser) {
        this.outUser = outUser;
    }

    public void setOutPassword(final String outPassword) {
        this.outPassword = outPassword;
    }

    public void setOutUseSsl(final boolean outUseSsl) {
        this.outUseSsl = outUseSsl;
    }

    public void setOutPrefix(final String outPrefix) {
        this.outPrefix = outPrefix;
    }

    public String getId() {
        return id;
    }

    public int getSyncInterval() {
        return syncInterval;
    }

    public int getEmailNotification() {
        return emailNotification;
    }

    public String getSignature() {
        return signature;
    }

    public boolean isDefaultFlag() {
        return defaultFlag;
    }

    public String getAddress() {
        return address;
    }

    public int getInAuthType() {
        return inAuthType;
    }

    public boolean isInAcceptAllCert() {
        return inAcceptAllCert;
    }

    public String getInHost() {
        return inHost;
    }

    public int getInPort() {
        return inPort;
    }

    public String getInUser() {
        return inUser;
    }

    public String getInPassword() {
        return inPassword;
    }

    public boolean isInUseSsl() {
        return inUseSsl;
    }

    public String getInPrefix() {
        return inPrefix;
    }

    public int getOutAuthType() {
        return outAuthType;
    }

    public boolean isOutAcceptAllCert() {
        return outAcceptAllCert;
    }

    public String getOutHost() {
        return outHost;
    }

    public int getOutPort() {
        return outPort;
    }

    public String getOutUser() {
        return outUser;
    }

    public String getOutPassword() {
        return outPassword;
    }

    public boolean isOutUseSsl() {
        return outUseSsl;
    }

    public String getOutPrefix() {
        return outPrefix;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both give Container.empty(); any other id is
     * wrapped with Container.of.
     */
    public Container getContainer() {
        return TextUtils.isEmpty(containerId) ? Container.empty() : Container.of(containerId);
    }

    public void setContainerId(final String containerId) {
        this.containerId = containerId;
    }

    public String getContainerId() {
        return containerId;
    }

    /**
     * The incoming protocol name: "pop3" or "imap".
     */
    public String getInProtocol() {
        return getLowerCaseName();
    }

    public boolean isCacAuth() {
        return cacAuth;
    }

    /**
     * Declared here among the members, but parcelled after the outgoing block and before
     * containerId; readFromParcel must follow the parcel order, not the declaration order.
     */
    private boolean allowForwarding;

    public void setAllowForwarding(boolean allowForwarding) {
        this.allowForwarding = allowForwarding;
    }

    public boolean isAllowForwarding() {
        return allowForwarding;
    }

    // Parcelable

    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel, so no content flags are reported.
        return 0;
    }

    /**
     * Android uses this creator to rebuild accounts from a parcel; createFromParcel goes through
     * fromParcel, so construction logic lives in one place.
     */
    public static final Parcelable.Creator<PopImapAccount> CREATOR = new Parcelable.Creator<PopImapAccount>() {
        @Override
        public PopImapAccount createFromParcel(Parcel source) {
            return PopImapAccount.fromParcel(source);
        }

        @Override
        public PopImapAccount[] newArray(int size) {
            // Only allocates the array; every slot starts as null.
            return new PopImapAccount[size];
        }
    };

    /**
     * Parcel data carries no field names, so this must read fields in exactly the order
     * writeToParcel writes them; adding, removing or reordering a field on one side only shifts
     * every later value. A boolean comes back true only for the int 1, so any other stored int
     * reads as false.
     */
    protected void readFromParcel(final Parcel source) {
        id = source.readString();
        // The type travels as its integer code and is mapped back through EmailAccountType.fromInt, so
        // the code written by type.getCode() must round-trip through fromInt.
        type = EmailAccountType.fromInt(source.readInt());
        syncInterval = source.readInt();
        emailNotification = source.readInt();
        signature = source.readString();
        defaultFlag = source.readInt() == 1;
        address = source.readString();

        inAuthType = source.readInt();
        inAcceptAllCert = source.readInt() == 1;
        inHost = source.readString();
        inPort = source.readInt();
        inUser = source.readString();
        inPassword = source.readString();
        inUseSsl = source.readInt() == 1;
        inPrefix = source.readString();

        outAuthType = source.readInt();
        outAcceptAllCert = source.readInt() == 1;
        outHost = source.readString();
        outPort = source.readInt();
        outUser = source.readString();
        outPassword = source.readString();
        outUseSsl = source.readInt() == 1;
        outPrefix = source.readString();

        allowForwarding = source.readInt() == 1;
        containerId = source.readString();

        cacAuth = source.readInt() == 1;
    }

    @Override
    public void writeToParcel(final Parcel dest, int flags) {
        // The write order here is the wire format that readFromParcel consumes; keep both methods
        // in step when fields change.
        dest.writeString(id);
        // type is inherited from EmailEntry and is dereferenced here, so it must be set before the
        // account is parcelled.
        dest.writeInt(type.getCode());
        dest.writeInt(syncInterval);
        dest.writeInt(emailNotification);
        dest.writeString(signature);
        // Booleans travel as ints, 1 for true and 0 for false, matching the == 1 test on the
        // reading side.
        dest.writeInt(defaultFlag ? 1 : 0);
        dest.writeString(address);

        dest.writeInt(inAuthType);
        dest.writeInt(inAcceptAllCert ? 1 : 0);
        dest.writeString(inHost);
        dest.writeInt(inPort);
        dest.writeString(inUser);
        dest.writeString(inPassword);
        dest.writeInt(inUseSsl ? 1 : 0);
        dest.writeString(inPrefix);

        dest.writeInt(outAuthType);
        dest.writeInt(outAcceptAllCert ? 1 : 0);
        dest.writeString(outHost);
        dest.writeInt(outPort);
        dest.writeString(outUser);
        dest.writeString(outPassword);
        dest.writeInt(outUseSsl ? 1 : 0);
        dest.writeString(outPrefix);

        dest.writeInt(allowForwarding ? 1 : 0);
        // Unlike the other strings, containerId passes through StringHelper.nullToEmpty before it
        // is written.
        dest.writeString(StringHelper.nullToEmpty(containerId));

        dest.writeInt(cacAuth ? 1 : 0);
    }

    // Object overrides

    @Override
    public String toString() {
        // Dumps one field per line, each tab-indented, between an EmailAccountSettings header and
        // a closing brace; both password lines are masked, so the output never contains password
        // text.
        final StringBuilder sb = new StringBuilder();

        sb.append("EmailAccountSettings {").append('\n');
        sb.append('\t').append(" id=").append(id).append('\n');
        sb.append('\t').append(" type=").append(type).append('\n');
        sb.append('\t').append(" syncInterval=").append(syncInterval).append('\n');
        sb.append('\t').append(" emailNotification=").append(emailNotification).append('\n');
        sb.append('\t').append(" signature=").append(signature).append('\n');
        sb.append('\t').append(" isDefaultFlag=").append(defaultFlag).append('\n');
        sb.append('\t').append(" address=").append(address).append('\n');

        sb.append('\t').append(" inAuthType=").append(inAuthType).append('\n');
        sb.append('\t').append(" inAcceptAllCert=").append(inAcceptAllCert).append('\n');
        sb.append('\t').append(" inHost=").append(inHost).append('\n');
        sb.append('\t').append(" inPort=").append(inPort).append('\n');
        sb.append('\t').append(" inUser=").append(inUser).append('\n');
        // A non-null, non-empty password prints as a single *, whatever its length; null or ""
        // prints <empty>. For example, "secret" gives inPassword=*.
        sb.append('\t').append(" inPassword=").append((inPassword != null && inPassword.length() > 0) ? "*" : "<empty>").append('\n');
        sb.append('\t').append(" inUseSSL=").append(inUseSsl).append('\n');
        sb.append('\t').append(" inPrefix=").append(inPrefix).append('\n');

        sb.append('\t').append(" outAuthType=").append(outAuthType).append('\n');
        sb.append('\t').append(" outAcceptAllCert=").append(outAcceptAllCert).append('\n');
        sb.append('\t').append(" outHost=").append(outHost).append('\n');
        sb.append('\t').append(" outPort=").append(outPort).append('\n');
        sb.append('\t').append(" outUser=").append(outUser).append('\n');
        sb.append('\t').append(" outPassword=").append((outPassword != null && outPassword.length() > 0) ? "*" : "<empty>").append('\n');
        sb.append('\t').append(" outUseSSL=").append(outUseSsl).append('\n');
        sb.append('\t').append(" outPrefix=").append(outPrefix).append('\n');

        // These last three lines appear in a different order than the same fields are parcelled;
        // the order here has no effect on reading.
        sb.append('\t').append(" cacAuth=").append(cacAuth).append('\n');
        sb.append('\t').append(" allowForwarding=").append(allowForwarding).append('\n');
        sb.append('\t').append(" containerId=").append(containerId).append('\n');
        sb.append("}").append('\n');

        return sb.toString();
    }

    /**
     * loadAccount calls this last, after setContainerId.
     */
    public void setCacAuth(final boolean cacAuth) {
        this.cacAuth = cacAuth;
    }
}
