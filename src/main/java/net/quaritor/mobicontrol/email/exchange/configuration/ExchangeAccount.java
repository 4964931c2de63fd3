/*
 * Extends the base Exchange account with an EWS URL, sync days, a client certificate alias,
 * calendar and attachment switches, signature text, contact, calendar, task and note sync
 * switches, a proxy host and a mail-sync switch. It keeps the base Parcel layout as a prefix and
 * appends its own fields, which ExchangeAccountCreator reads back. equals and hashCode are widened
 * to cover the added fields. createAccount is the shortcut for an account known only by its login
 * name and certificate name.
 */
package net.quaritor.mobicontrol.email.exchange.configuration;

import android.os.Parcel;

public class ExchangeAccount extends BaseExchangeAccount {
    /**
     * Hides the base CREATOR, so unparcelling an ExchangeAccount yields this type and also reads
     * the appended fields.
     */
    public static final Creator<ExchangeAccount> CREATOR = new ExchangeAccountCreator();

    private String ewsUrl;
    private int syncDays;
    private String clientCertAlias;
    private boolean allowCalendar;
    private String signatureText;
    private boolean syncContacts;
    private boolean syncCalendar;
    private boolean syncTasks;
    private boolean syncNotes;
    private boolean allowAttachments;
    private String proxyHost;
    private boolean mailSyncEnabled;

    /**
     * Every other field stays at its default. The certificate name alone decides
     * getCertificateSource, so a null or empty name gives an empty container.
     */
    public static final ExchangeAccount createAccount(final String loginName, final String certificateName) {
        final ExchangeAccount result = new ExchangeAccount();
        result.setLoginName(loginName);
        result.setCertificateName(certificateName);
        return result;
    }

    public String getEwsUrl() {
        return ewsUrl;
    }

    public int getSyncDays() {
        return syncDays;
    }

    public String getClientCertAlias() {
        return clientCertAlias;
    }

    public boolean isAllowCalendar() {
        return allowCalendar;
    }

    public String getSignatureText() {
        return signatureText;
    }

    public boolean isSyncContacts() {
        return syncContacts;
    }

    public boolean isSyncCalendar() {
        return syncCalendar;
    }

    public boolean isSyncTasks() {
        return syncTasks;
    }

    public boolean isSyncNotes() {
        return syncNotes;
    }

    public boolean isAllowAttachments() {
        return allowAttachments;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public void setEwsUrl(String ewsUrl) {
        this.ewsUrl = ewsUrl;
    }

    public void setSyncDays(int syncDays) {
        this.syncDays = syncDays;
    }

    public void setClientCertAlias(String clientCertAlias) {
        this.clientCertAlias = clientCertAlias;
    }

    public void setAllowCalendar(boolean allowCalendar) {
        this.allowCalendar = allowCalendar;
    }

    public void setSignatureText(String signatureText) {
        this.signatureText = signatureText;
    }

    public void setSyncContacts(boolean syncContacts) {
        this.syncContacts = syncContacts;
    }

    public void setSyncCalendar(boolean syncCalendar) {
        this.syncCalendar = syncCalendar;
    }

    public void setSyncTasks(boolean syncTasks) {
        this.syncTasks = syncTasks;
    }

    public void setSyncNotes(boolean syncNotes) {
        this.syncNotes = syncNotes;
    }

    public void setAllowAttachments(boolean allowAttachments) {
        this.allowAttachments = allowAttachments;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public void setMailSyncEnabled(boolean mailSyncEnabled) {
        this.mailSyncEnabled = mailSyncEnabled;
    }

    public boolean isMailSyncEnabled() {
        return mailSyncEnabled;
    }

    /**
     * Writes the base fields first, then these twelve values in a fixed order that readFromParcel
     * repeats. A new field has to go at the same position in both methods. Booleans go as 1/0
     * ints.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(ewsUrl);
        parcel.writeInt(syncDays);
        parcel.writeString(clientCertAlias);
        parcel.writeInt(allowCalendar ? 1 : 0);
        parcel.writeString(signatureText);
        parcel.writeInt(syncContacts ? 1 : 0);
        parcel.writeInt(syncCalendar ? 1 : 0);
        parcel.writeInt(syncTasks ? 1 : 0);
        parcel.writeInt(syncNotes ? 1 : 0);
        parcel.writeInt(allowAttachments ? 1 : 0);
        parcel.writeString(proxyHost);
        // Last value of the layout, so anything a further subclass writes would follow it.
        parcel.writeInt(mailSyncEnabled ? 1 : 0);
    }

    /**
     * The base reader must run first because the base fields sit at the front of the parcel;
     * reading them later would shift every value.
     */
    @Override
    protected void readFromParcel(final Parcel parcel) {
        super.readFromParcel(parcel);
        ewsUrl = parcel.readString();
        syncDays = parcel.readInt();
        clientCertAlias = parcel.readString();
        // Any int other than 1 reads as false.
        allowCalendar = (parcel.readInt() == 1);
        signatureText = parcel.readString();
        syncContacts = (parcel.readInt() == 1);
        syncCalendar = (parcel.readInt() == 1);
        syncTasks = (parcel.readInt() == 1);
        syncNotes = (parcel.readInt() == 1);
        allowAttachments = (parcel.readInt() == 1);
        proxyHost = parcel.readString();
        mailSyncEnabled = (parcel.readInt() == 1);
    }

    /**
     * Identity and class checks come first, then the base comparison. So an ExchangeAccount never
     * equals a BaseExchangeAccount or another subclass that has the same base fields.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        final ExchangeAccount that = (ExchangeAccount) o;

        if (allowAttachments != that.allowAttachments) {
            return false;
        } else if (allowCalendar != that.allowCalendar) {
            return false;
        } else if (syncDays != that.syncDays) {
            return false;
        } else if (syncTasks != that.syncTasks) {
            return false;
        } else if (syncNotes != that.syncNotes) {
            return false;
        } else if (syncContacts != that.syncContacts) {
            return false;
        } else if (syncCalendar != that.syncCalendar) {
            // String fields compare null-safely: two nulls are equal, and null against a value is
            // not.
            return false;
        } else if (clientCertAlias != null ? !clientCertAlias.equals(that.clientCertAlias) : that.clientCertAlias != null) {
            return false;
        } else if (ewsUrl != null ? !ewsUrl.equals(that.ewsUrl) : that.ewsUrl != null) {
            return false;
        } else if (proxyHost != null ? !proxyHost.equals(that.proxyHost) : that.proxyHost != null) {
            return false;
        } else if (signatureText != null ? !signatureText.equals(that.signatureText) : that.signatureText != null) {
            return false;
        }
        return mailSyncEnabled == that.mailSyncEnabled;
    }

    /**
     * Seeds with the base hash and folds in each of the twelve own fields with factor 31. These
     * are the same fields equals compares, so equal accounts hash equally.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (ewsUrl != null ? ewsUrl.hashCode() : 0);
        result = 31 * result + syncDays;
        result = 31 * result + (clientCertAlias != null ? clientCertAlias.hashCode() : 0);
        result = 31 * result + (allowCalendar ? 1 : 0);
        result = 31 * result + (signatureText != null ? signatureText.hashCode() : 0);
        result = 31 * result + (syncContacts ? 1 : 0);
        result = 31 * result + (syncCalendar ? 1 : 0);
        result = 31 * result + (syncTasks ? 1 : 0);
        result = 31 * result + (syncNotes ? 1 : 0);
        result = 31 * result + (allowAttachments ? 1 : 0);
        result = 31 * result + (proxyHost != null ? proxyHost.hashCode() : 0);
        result = 31 * result + (mailSyncEnabled ? 1 : 0);
        return result;
    }
}
