/*
 * Holds one Wi-Fi network profile and moves it across process boundaries as a Parcelable. The
 * profile has the SSID, security mode, EAP and phase-2 methods, credentials, configuration version
 * and certificate references. writeToParcel writes the fields in a fixed order and readFromParcel
 * reads them back in that same order through WifiSettingsBuilder, so the two must change together.
 * Optional strings travel as a 0/1 presence flag followed by the string when the flag is 1. equals
 * and hashCode cover the same twelve fields.
 */
package net.quaritor.mobicontrol.wifi;

import android.os.Parcel;
import android.os.Parcelable;

public final class WifiSettings implements Parcelable {

    /**
     * Entry point for the Parcel framework; createFromParcel delegates to readFromParcel so all
     * decoding lives in one place.
     */
    public static final Creator<WifiSettings> CREATOR = new Creator<WifiSettings>() {
        @Override
        public WifiSettings createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        @Override
        public WifiSettings[] newArray(int size) {
            return new WifiSettings[size];
        }
    };

    private String ssid;
    private SecurityMode securityType;
    /**
     * Defaults to EapMethod.NONE; every other field starts null until set.
     */
    private EapMethod eapMethod = EapMethod.NONE;
    private Phase2Auth phase2Auth;
    private String userName;
    private String password;
    private String configurationVersionId;
    private String anonymousIdentity;

    private String userCertificateName;
    private String userCertificatePassword;

    private String caCertificateName;
    private String caCertificatePassword;

    private static WifiSettings readFromParcel(Parcel in) {
        final WifiSettingsBuilder configuration = new WifiSettingsBuilder();

        configuration.setSsid(in.readString());
        // These ints are the mode or code values that SecurityMode.byMode, EapMethod.fromMode and
        // Phase2Auth.byCode turn back into enum constants.
        configuration.setSecurity(SecurityMode.byMode(in.readInt()));
        configuration.setEapMethod(EapMethod.fromMode(in.readInt()));
        final int phase2AuthCode = in.readInt();
        // A stored phase-2 code of 999 is swapped for Phase2Auth.NONE's code before the lookup;
        // any other code goes to byCode unchanged.
        final int realPhase2AuthCode = phase2AuthCode == 999 ? Phase2Auth.NONE.getCode() : phase2AuthCode;
        configuration.setPhase2Auth(Phase2Auth.byCode(realPhase2AuthCode));
        configuration.setIdentity(in.readString());
        configuration.setPassword(in.readString());
        // The third string written is configurationVersionId, and it is handed to setNetworkName
        // here.
        configuration.setNetworkName(in.readString());
        // A flag of 1 means a string follows. Any other flag reads nothing and sets
        // anonymousIdentity to "", so a null identity comes back as an empty string.
        configuration.setAnonymousIdentity(in.readInt() == 1 ? in.readString() : "");

        // The four remaining flagged strings are read in the order writeToParcel emits them: user
        // certificate name, user certificate password, CA certificate name, CA certificate
        // password. Each flag is read even when false, which keeps the later reads aligned.
        boolean hasUserCert = in.readInt() == 1;
        configuration.setUserCertIssuer(hasUserCert ? in.readString() : null);

        hasUserCert = in.readInt() == 1;
        configuration.setUserCertSerial(hasUserCert ? in.readString() : null);

        boolean hasCaCert = in.readInt() == 1;
        configuration.setCaCertIssuer(hasCaCert ? in.readString() : null);

        hasCaCert = in.readInt() == 1;
        configuration.setCaCertSerial(hasCaCert ? in.readString() : null);

        return configuration.build();
    }

    public String getSsid() {
        return ssid;
    }

    /**
     * Every setter except setConfigurationVersionId is package-private, so outside this package a
     * WifiSettings can only be read, apart from its version id.
     */
    final void setSsid(final String ssid) {
        this.ssid = ssid;
    }

    void setSecurityType(final SecurityMode securityType) {
        this.securityType = securityType;
    }

    public String getConfigurationVersionId() {
        return configurationVersionId;
    }

    /**
     * Public, so outside code can change the version id, which also takes part in equals and
     * hashCode.
     */
    public void setConfigurationVersionId(final String configurationVersionId) {
        this.configurationVersionId = configurationVersionId;
    }

    public SecurityMode getSecurityType() {
        return securityType;
    }

    public String getUserName() {
        return userName;
    }

    final void setUserName(final String userName) {
        this.userName = userName;
    }

    final void setPassword(final String password) {
        this.password = password;
    }

    void setCaCertificateName(final String caCertificateName) {
        this.caCertificateName = caCertificateName;
    }

    public String getCaCertificateName() {
        return caCertificateName;
    }

    public String getPassword() {
        return password;
    }

    void setEapMethod(final EapMethod eapMethod) {
        this.eapMethod = eapMethod;
    }

    void setPhase2Auth(final Phase2Auth phase2Auth) {
        this.phase2Auth = phase2Auth;
    }

    public String getUserCertificateName() {
        return userCertificateName;
    }

    public String getUserCertificatePassword() {
        return userCertificatePassword;
    }

    public String getCaCertificatePassword() {
        return caCertificatePassword;
    }

    public Phase2Auth getPhase2Auth() {
        return phase2Auth;
    }

    public EapMethod getEapMethod() {
        return eapMethod;
    }

    public String getAnonymousIdentity() {
        return anonymousIdentity;
    }

    final void setAnonymousIdentity(final String anonymousIdentity) {
        this.anonymousIdentity = anonymousIdentity;
    }

    final void setUserCertificateName(final String userCertificateName) {
        this.userCertificateName = userCertificateName;
    }

    final void setUserCertificatePassword(final String userCertificatePassword) {
        this.userCertificatePassword = userCertificatePassword;
    }

    final void setCaCertificatePassword(final String caCertificatePassword) {
        this.caCertificatePassword = caCertificatePassword;
    }

    @Override
    public boolean equals(final Object o) {
        // Fields are compared null-safely: two nulls match, but null against a value does not;
        // enum fields compare by identity.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final WifiSettings configuration = (WifiSettings) o;

        // Each !(a != null ? !a.equals(b) : b != null) term is true exactly when a and b are both
        // null or equal.
        return !(configurationVersionId != null
                ? !configurationVersionId.equals(configuration.configurationVersionId)
                : configuration.configurationVersionId != null) &&
                eapMethod == configuration.eapMethod &&
                securityType == configuration.securityType &&
                !(password != null ? !password.equals(configuration.password) : configuration.password != null) &&
                phase2Auth == configuration.phase2Auth &&
                !(ssid != null ? !ssid.equals(configuration.ssid) : configuration.ssid != null) &&
                !(userName != null ? !userName.equals(configuration.userName) : configuration.userName != null) &&
                !(anonymousIdentity != null ? !anonymousIdentity.equals(configuration.anonymousIdentity) : configuration.anonymousIdentity != null) &&
                !(userCertificateName != null ? !userCertificateName.equals(configuration.userCertificateName) : configuration.userCertificateName != null) &&
                !(userCertificatePassword != null ? !userCertificatePassword.equals(configuration.userCertificatePassword) : configuration.userCertificatePassword != null) &&
                !(caCertificateName != null ? !caCertificateName.equals(configuration.caCertificateName) : configuration.caCertificateName != null) &&
                !(caCertificatePassword != null ? !caCertificatePassword.equals(configuration.caCertificatePassword) : configuration.caCertificatePassword != null);

    }

    @Override
    public int hashCode() {
        // Combines the same twelve fields as equals with the usual multiplier of 31, each null
        // adding 0, so equal settings always hash alike.
        int result = ssid != null ? ssid.hashCode() : 0;
        result = 31 * result + (securityType != null ? securityType.hashCode() : 0);
        result = 31 * result + (eapMethod != null ? eapMethod.hashCode() : 0);
        result = 31 * result + (phase2Auth != null ? phase2Auth.hashCode() : 0);
        result = 31 * result + (userName != null ? userName.hashCode() : 0);
        result = 31 * result + (password != null ? password.hashCode() : 0);
        result = 31 * result + (configurationVersionId != null ? configurationVersionId.hashCode() : 0);
        result = 31 * result + (anonymousIdentity != null ? anonymousIdentity.hashCode() : 0);
        result = 31 * result + (userCertificateName != null ? userCertificateName.hashCode() : 0);
        result = 31 * result + (userCertificatePassword != null ? userCertificatePassword.hashCode() : 0);
        result = 31 * result + (caCertificateName != null ? caCertificateName.hashCode() : 0);
        result = 31 * result + (caCertificatePassword != null ? caCertificatePassword.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The account password is always printed as ****; the other fields are printed as stored.
        return "WifiSettings{" +
                "ssid='" + ssid + '\'' +
                ", wiFiSecurity=" + securityType +
                ", eapMethod=" + eapMethod +
                ", phase2Auth=" + phase2Auth +
                ", user='" + userName + '\'' +
                ", password='" + "****" + '\'' +
                ", configurationVersionId='" + configurationVersionId + '\'' +
                ", anonymousIdentity='" + anonymousIdentity + '\'' +
                ", user certificate = [" + userCertificateName + "," + userCertificatePassword + "]" +
                ", ca certificate = [" + caCertificateName + "," + caCertificatePassword + "]" + '}';
    }

    @Override
    public int describeContents() {
        // The parcel holds only ints and strings, so no special contents flag is reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The field order here is the format readFromParcel expects; adding or reordering a field
        // means changing both methods.
        parcel.writeString(ssid);
        // securityType must be set before parceling, since getMode() is called on it directly; a
        // null eapMethod or phase2Auth is written as the NONE code instead.
        parcel.writeInt(securityType.getMode());
        if (eapMethod == null) {
            parcel.writeInt(EapMethod.NONE.getMode());
        } else {
            parcel.writeInt(eapMethod.getMode());
        }

        if (phase2Auth == null) {
            parcel.writeInt(Phase2Auth.NONE.getCode());
        } else {
            parcel.writeInt(phase2Auth.getCode());
        }
        parcel.writeString(userName);
        parcel.writeString(password);
        parcel.writeString(configurationVersionId);
        // Flag 0 means no string follows; flag 1 is followed by the identity.
        parcel.writeInt(anonymousIdentity == null ? 0 : 1);
        if (anonymousIdentity != null) {
            parcel.writeString(anonymousIdentity);
        }
        writeUserCertificateNameInParcel(parcel);
        writeUserCertificatePasswordInParcel(parcel);
        writeCaCertificateNameInParcel(parcel);
        writeCaCertificatePasswordInParcel(parcel);
    }

    /**
     * Writes 0 for a null name, or 1 followed by the name, matching the flag readFromParcel
     * checks.
     */
    private void writeCaCertificateNameInParcel(final Parcel parcel) {
        if (caCertificateName == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            parcel.writeString(caCertificateName);
        }
    }

    private void writeCaCertificatePasswordInParcel(final Parcel parcel) {
        if (caCertificateName == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            parcel.writeString(caCertificatePassword);
        }
    }

    /**
     * Writes 0 for a null name, or 1 followed by the name, in the first of the four certificate
     * slots.
     */
    private void writeUserCertificateNameInParcel(final Parcel parcel) {
        if (userCertificateName == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            parcel.writeString(userCertificateName);
        }
    }

    /**
     * Same flag-then-string scheme for the user certificate password.
     */
    private void writeUserCertificatePasswordInParcel(final Parcel parcel) {
        if (userCertificatePassword == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            parcel.writeString(userCertificatePassword);
        }
    }
}
