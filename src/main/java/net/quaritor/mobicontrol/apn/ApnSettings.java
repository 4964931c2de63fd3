/*
 * Mutable holder for one APN's configuration as read from ApnStorage, plus three bookkeeping
 * fields. index is its position among the stored APNs, id is the agent-side identifier, and mdmId
 * is the device's id for the created APN. ApnProcessor reads these to decide what to delete or
 * create, and rewrites the access point type before creation. equals and hashCode cover the
 * fifteen configuration fields and ignore index, id and mdmId, so the same configuration stored at
 * two indices compares equal.
 */
package net.quaritor.mobicontrol.apn;

public final class ApnSettings {
    private int authType;
    /**
     * Holds the stored type code until ApnProcessor rewrites it to "mms", "default" or "default,
     * mms" before creation.
     */
    private String accessPointType;
    private int proxyPortNumber;
    /**
     * False when no value is stored.
     */
    private boolean isDefault;
    private String accessPointName;
    private String displayName;
    /**
     * Must be one to three characters parsing to 0..999, or ApnValidator rejects the APN;
     * networkCode follows the same rule.
     */
    private String countryCode;
    private String networkCode;
    private String mmsServerAddress;
    /**
     * Boxed so an absent value stays null, whereas proxyPortNumber falls back to 0.
     */
    private Integer mmsPortNumber;
    private String mmsProxyAddress;
    private String serverAddress;
    private String proxyServerAddress;
    private String userName;
    private String password;
    /**
     * Position under which ApnStorage holds this APN; ApnProcessor uses it to write the device id
     * back.
     */
    private int index;
    /**
     * Agent-side id that ApnStorage maps device ids to. A mapping whose agent id equals no
     * configured id makes ApnProcessor delete that device APN.
     */
    private String id;
    /**
     * Device id of the created APN, or -1 when ApnStorage has none stored. ApnProcessor treats any
     * other value that the device still reports as already created.
     */
    private long mdmId;

    public String getAccessPointName() {
        return this.accessPointName;
    }

    public void setAccessPointName( final String accessPointName ) {
        this.accessPointName = accessPointName;
    }

    public String getAccessPointType() {
        return this.accessPointType;
    }

    public void setAccessPointType( final String accessPointType ) {
        this.accessPointType = accessPointType;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public void setDisplayName( final String displayName ) {
        this.displayName = displayName;
    }

    public int getAuthType() {
        return this.authType;
    }

    public void setAuthType( final int authType ) {
        this.authType = authType;
    }

    public String getCountryCode() {
        return this.countryCode;
    }

    public void setCountryCode( final String countryCode ) {
        this.countryCode = countryCode;
    }

    public String getNetworkCode() {
        return this.networkCode;
    }

    public void setNetworkCode( final String networkCode ) {
        this.networkCode = networkCode;
    }

    public String getMmsServerAddress() {
        return this.mmsServerAddress;
    }

    public void setMmsServerAddress( final String mmsServerAddress ) {
        this.mmsServerAddress = mmsServerAddress;
    }

    public Integer getMmsPortNumber() {
        return this.mmsPortNumber;
    }

    /**
     * Null is allowed and keeps the no-port state.
     */
    public void setMmsPortNumber( final Integer mmsPortNumber ) {
        this.mmsPortNumber = mmsPortNumber;
    }

    public String getMmsProxyAddress() {
        return this.mmsProxyAddress;
    }

    public void setMmsProxyAddress( final String mmsProxyAddress ) {
        this.mmsProxyAddress = mmsProxyAddress;
    }

    public String getServerAddress() {
        return this.serverAddress;
    }

    public void setServerAddress( final String serverAddress ) {
        this.serverAddress = serverAddress;
    }

    public int getProxyPortNumber() {
        return this.proxyPortNumber;
    }

    public void setProxyPortNumber( final int proxyPortNumber ) {
        this.proxyPortNumber = proxyPortNumber;
    }

    public String getProxyServerAddress() {
        return this.proxyServerAddress;
    }

    public void setProxyServerAddress( final String proxyServerAddress ) {
        this.proxyServerAddress = proxyServerAddress;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setUserName( final String userName ) {
        this.userName = userName;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword( final String password ) {
        this.password = password;
    }

    public boolean isDefault() {
        return this.isDefault;
    }

    public void setDefault( final boolean isDefault ) {
        this.isDefault = isDefault;
    }

    public int getIndex() {
        return this.index;
    }

    /**
     * Set by ApnStorage.getApn from the index it read.
     */
    public void setIndex( final int index ) {
        this.index = index;
    }

    public String getId() {
        return this.id;
    }

    public void setId( final String id ) {
        this.id = id;
    }

    public long getMdmId() {
        return this.mdmId;
    }

    public void setMdmId( final long mdmId ) {
        this.mdmId = mdmId;
    }

    /**
     * Primitive fields are compared first, then each object field, where two nulls are equal and a
     * null never equals a value.
     */
    @Override
    public boolean equals( final Object o ) {
        if ( this == o ) {
            return true;
        }
        // The getClass comparison rejects any other class; because the class is final, this
        // behaves like an instanceof check.
        if ( ( o == null ) || ( getClass() != o.getClass() ) ) {
            return false;
        }

        final ApnSettings that = (ApnSettings) o;

        if ( this.authType != that.authType ) {
            return false;
        }
        if ( this.isDefault != that.isDefault ) {
            return false;
        }
        if ( this.proxyPortNumber != that.proxyPortNumber ) {
            return false;
        }
        if ( this.accessPointName != null ? !this.accessPointName.equals( that.accessPointName ) : that.accessPointName != null ) {
            return false;
        }
        if ( this.accessPointType != null ? !this.accessPointType.equals( that.accessPointType ) : that.accessPointType != null ) {
            return false;
        }
        if ( this.displayName != null ? !this.displayName.equals( that.displayName ) : that.displayName != null ) {
            return false;
        }
        if ( this.countryCode != null ? !this.countryCode.equals( that.countryCode ) : that.countryCode != null ) {
            return false;
        }
        // Uses equals on the boxed Integer, so two separately boxed 8080 ports still match.
        if ( this.mmsPortNumber != null ? !this.mmsPortNumber.equals( that.mmsPortNumber ) : that.mmsPortNumber != null ) {
            return false;
        }
        if ( this.mmsProxyAddress != null ? !this.mmsProxyAddress.equals( that.mmsProxyAddress ) : that.mmsProxyAddress != null ) {
            return false;
        }
        if ( this.mmsServerAddress != null ? !this.mmsServerAddress.equals( that.mmsServerAddress ) : that.mmsServerAddress != null ) {
            return false;
        }
        if ( this.networkCode != null ? !this.networkCode.equals( that.networkCode ) : that.networkCode != null ) {
            return false;
        }
        if ( this.password != null ? !this.password.equals( that.password ) : that.password != null ) {
            return false;
        }
        if ( this.proxyServerAddress != null ? !this.proxyServerAddress.equals( that.proxyServerAddress ) : that.proxyServerAddress != null ) {
            return false;
        }
        if ( this.serverAddress != null ? !this.serverAddress.equals( that.serverAddress ) : that.serverAddress != null ) {
            return false;
        }
        if ( this.userName != null ? !this.userName.equals( that.userName ) : that.userName != null ) {
            return false;
        }

        return true;
    }

    /**
     * Folds the same fifteen fields as equals with multiplier 31, counting null as 0 and isDefault
     * as 1 or 0, so equal objects hash equally; int overflow wraps. An instance with all fields
     * null, zero or false hashes to 0, since every step is 31 * 0 + 0.
     */
    @Override
    public int hashCode() {
        int result = ( this.accessPointName != null ? this.accessPointName.hashCode() : 0 );
        result = 31 * result + ( this.accessPointType != null ? this.accessPointType.hashCode() : 0 );
        result = 31 * result + ( this.displayName != null ? this.displayName.hashCode() : 0 );
        // Primitive ints are added directly; for example, authType 2 with running result r gives
        // 31r + 2.
        result = 31 * result + this.authType;
        result = 31 * result + ( this.countryCode != null ? this.countryCode.hashCode() : 0 );
        result = 31 * result + ( this.networkCode != null ? this.networkCode.hashCode() : 0 );
        result = 31 * result + ( this.mmsServerAddress != null ? this.mmsServerAddress.hashCode() : 0 );
        result = 31 * result + ( this.mmsPortNumber != null ? this.mmsPortNumber.hashCode() : 0 );
        result = 31 * result + ( this.mmsProxyAddress != null ? this.mmsProxyAddress.hashCode() : 0 );
        result = 31 * result + ( this.serverAddress != null ? this.serverAddress.hashCode() : 0 );
        result = 31 * result + this.proxyPortNumber;
        result = 31 * result + ( this.proxyServerAddress != null ? this.proxyServerAddress.hashCode() : 0 );
        result = 31 * result + ( this.userName != null ? this.userName.hashCode() : 0 );
        result = 31 * result + ( this.password != null ? this.password.hashCode() : 0 );
        result = 31 * result + ( this.isDefault ? 1 : 0 );
        return result;
    }

}
