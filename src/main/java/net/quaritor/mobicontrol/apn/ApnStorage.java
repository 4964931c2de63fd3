/*
 * Persists APN configurations in the settings section "APN" as per-index keys plus a count. It
 * also keeps a mapping from device APN id to agent id, serialized as one KeyValueStore string in
 * its own section. getApns reads the count and builds an ApnSettings for each index, filling
 * defaults for missing values. The mapping methods load, change and save the whole string on every
 * call, so no mapping state is cached in this object.
 */
package net.quaritor.mobicontrol.apn;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;
import net.quaritor.mobicontrol.util.KeyValueStore;
import net.quaritor.mobicontrol.util.MappingEntry;
import net.quaritor.mobicontrol.util.Preconditions2;

import org.jetbrains.annotations.Nullable;

public class ApnStorage {
    static final String TABLE_APN = "APN";
    /**
     * Kept in its own section so clearApns leaves the mappings intact.
     */
    static final String TABLE_AGENT_MAPPINGS = "APN-AgentMappings";

    /**
     * Fallback for every missing string value and for an absent mappings string.
     */
    public static final String EMPTY = "";

    /**
     * Per-APN keys are read and written through withIndex(index); only KEY_COUNT and KEY_MAPPINGS
     * are used without an index.
     */
    static final SettingsKey KEY_IS_DEFAULT = SettingsKey.forNameAndKey( TABLE_APN, "IsDefault" );
    static final SettingsKey KEY_PASSWORD = SettingsKey.forNameAndKey( TABLE_APN, "Password" );
    static final SettingsKey KEY_USER_NAME = SettingsKey.forNameAndKey( TABLE_APN, "UserName" );
    static final SettingsKey KEY_AUTH_TYPE = SettingsKey.forNameAndKey( TABLE_APN, "AuthType" );
    static final SettingsKey KEY_ACCESS_POINT_TYPE = SettingsKey.forNameAndKey( TABLE_APN, "AccessPointType" );
    static final SettingsKey KEY_MMS_PORT_NUMBER = SettingsKey.forNameAndKey( TABLE_APN, "MmsPortNumber" );
    static final SettingsKey KEY_MMS_PROXY_ADDRESS = SettingsKey.forNameAndKey( TABLE_APN, "MmsProxyAddress" );
    static final SettingsKey KEY_MMS_SERVER_ADDRESS = SettingsKey.forNameAndKey( TABLE_APN, "MmsServerAddress" );
    static final SettingsKey KEY_PROXY_PORT_NUMBER = SettingsKey.forNameAndKey( TABLE_APN, "ProxyPortNumber" );
    static final SettingsKey KEY_PROXY_SERVER_ADDRESS = SettingsKey.forNameAndKey( TABLE_APN, "ProxyServerAddress" );
    static final SettingsKey KEY_SERVER_ADDRESS = SettingsKey.forNameAndKey( TABLE_APN, "ServerAddress" );
    static final SettingsKey KEY_NETWORK_CODE = SettingsKey.forNameAndKey( TABLE_APN, "NetworkCode" );
    static final SettingsKey KEY_COUNTRY_CODE = SettingsKey.forNameAndKey( TABLE_APN, "CountryCode" );
    static final SettingsKey KEY_DISPLAY_NAME = SettingsKey.forNameAndKey( TABLE_APN, "DisplayName" );
    static final SettingsKey KEY_ACCESS_POINT_NAME = SettingsKey.forNameAndKey( TABLE_APN, "AccessPointName" );
    static final SettingsKey KEY_COUNT = SettingsKey.forNameAndKey( TABLE_APN, "count" );
    /**
     * Read as a long with default -1 in getApn, but as an int with default -1 in getMdmId.
     */
    static final SettingsKey KEY_MDM_ID = SettingsKey.forNameAndKey( TABLE_APN, "MdmId" );
    static final SettingsKey KEY_ID = SettingsKey.forNameAndKey( TABLE_APN, "id" );

    static final SettingsKey KEY_MAPPINGS = SettingsKey.forNameAndKey( TABLE_AGENT_MAPPINGS, "Mappings" );
    private final SettingsStorage storage;

    @Inject
    public ApnStorage( final SettingsStorage storage ) {
        Preconditions2.checkNotNull( storage, "storage parameter can't be null." );

        this.storage = storage;
    }

    /**
     * Every field has a default when its key is missing: strings become empty, proxy port and auth
     * type become 0, MMS port null, isDefault false and mdmId -1. The index argument is copied
     * into the result so the caller can write back by it.
     */
    public ApnSettings getApn( final int index ) {
        final ApnSettings apnSettings = new ApnSettings();
        apnSettings.setAccessPointName( storage.getValue( KEY_ACCESS_POINT_NAME.withIndex( index ) ).getString().or( EMPTY ) );
        apnSettings.setDisplayName( storage.getValue( KEY_DISPLAY_NAME.withIndex( index ) ).getString().or( EMPTY ) );
        apnSettings.setCountryCode( storage.getValue( KEY_COUNTRY_CODE.withIndex( index ) ).getString().or( EMPTY ) );
        apnSettings.setNetworkCode( storage.getValue( KEY_NETWORK_CODE.withIndex( index ) ).getString().or( EMPTY ) );
        apnSettings.setServerAddress( storage.getValue( KEY_SERVER_ADDRESS.withIndex( index ) ).getString().or( EMPTY ) );
        apnSettings.setProxyServerAddress( storage.getValue( KEY_PROXY_SERVER_ADDRESS.withIndex( index ) ).getString().or( EMPTY ) );

        apnSettings.setProxyPortNumber(
                storage.getValue( KEY_PROXY_PORT_NUMBER.withIndex( index ) ).getInteger().or( 0 ) );

        apnSettings.setMmsServerAddress( storage.getValue( KEY_MMS_SERVER_ADDRESS.withIndex( index ) ).getString().or( EMPTY ) );
        apnSettings.setMmsProxyAddress( storage.getValue( KEY_MMS_PROXY_ADDRESS.withIndex( index ) ).getString().or( EMPTY ) );
        // Goes through readInteger so a missing MMS port stays null instead of becoming 0.
        apnSettings.setMmsPortNumber( readInteger( index, KEY_MMS_PORT_NUMBER ) );
        apnSettings.setAccessPointType( storage.getValue( KEY_ACCESS_POINT_TYPE.withIndex( index ) ).getString().or( EMPTY ) );
        apnSettings.setAuthType(
                storage.getValue( KEY_AUTH_TYPE.withIndex( index ) ).getInteger().or( 0 ) );
        apnSettings.setUserName( storage.getValue( KEY_USER_NAME.withIndex( index ) ).getString().or( EMPTY ) );
        apnSettings.setPassword( storage.getValue( KEY_PASSWORD.withIndex( index ) ).getString().or( EMPTY ) );

        apnSettings.setDefault( storage.getValue( KEY_IS_DEFAULT.withIndex( index ) ).getBoolean().or( Boolean.FALSE ) );

        apnSettings.setIndex( index );
        apnSettings.setId( storage.getValue( KEY_ID.withIndex( index ) ).getString().or( EMPTY ) );

        apnSettings.setMdmId( storage.getValue( KEY_MDM_ID.withIndex( index ) ).getLong().or( -1L ) );

        return apnSettings;
    }

    @SuppressWarnings( "ConstantConditions" )
    public int getApnCount() {
        // 0 when no count is stored, so getApns and ApnProcessor.doWipe then see no APNs.
        return storage.getValue( KEY_COUNT ).getInteger().or( 0 );
    }

    @SuppressWarnings( "ConstantConditions" )
    public int getMdmId( final int index ) {
        // -1 when absent; ApnProcessor.doWipe deletes only values above 0.
        return storage.getValue( KEY_MDM_ID.withIndex( index ) ).getInteger().or( -1 );
    }

    /**
     * Overwrites the value at that index; ApnProcessor calls it only with positive ids.
     */
    public void setMdmId( final int index, final int mdmId ) {
        storage.putValue( KEY_MDM_ID.withIndex( index ), SettingsValue.fromInt( mdmId ) );
    }

    public void clearApns() {
        // Removes the APN table's section, which holds the count and all per-index keys; the
        // mappings section is left as is.
        storage.removeSection( TABLE_APN );
    }

    public List<MappingEntry> getAgentMappings() {
        // toPairs keeps the serialized quotes on each value; they are stripped so the agent id
        // compares equal to the APN id it was stored from.
        final List<MappingEntry> mappings = new ArrayList<MappingEntry>();
        for ( final MappingEntry pair : loadMappings().toPairs() ) {
            mappings.add( new MappingEntry( pair.getKey(), unquote( pair.getValue() ) ) );
        }
        return mappings;
    }

    /**
     * Strips one leading and one trailing quote character only when both are present and the value
     * has at least two characters. With q as the quote character, "qabcq" becomes "abc", while
     * "qabc" and null come back unchanged.
     */
    private static String unquote( final String value ) {
        if ( ( value != null ) && ( value.length() >= 2 ) && ( value.charAt( 0 ) == KeyValueStore.quoteChar )
                && ( value.charAt( value.length() - 1 ) == KeyValueStore.quoteChar ) ) {
            return value.substring( 1, value.length() - 1 );
        }
        return value;
    }

    /**
     * Read-modify-write of the whole mappings string. The key is the decimal form of apnId, so id
     * 42 is stored under "42".
     */
    public void addAgentMapping( final long apnId, final String agentId ) {
        final KeyValueStore mappings = loadMappings();
        mappings.putString( String.valueOf( apnId ), agentId );
        saveMappings( mappings );

    }

    /**
     * Builds a new list on each call, for indices 0 to count-1 in order, so ApnProcessor can
     * remove entries without touching storage.
     */
    public List<ApnSettings> getApns() {
        final int apnCount = getApnCount();

        final List<ApnSettings> apns = new ArrayList<ApnSettings>();
        for ( int i = 0; i < apnCount; i++ ) {
            apns.add( getApn( i ) );
        }

        return apns;
    }

    /**
     * The whole store is serialized into one string value under KEY_MAPPINGS.
     */
    private void saveMappings( final KeyValueStore mappings ) {
        final SettingsValue value = SettingsValue.fromString( mappings.serialize() );

        storage.putValue( KEY_MAPPINGS, value );
    }

    @Nullable
    private Integer readInteger( final int index, final SettingsKey apnKey ) {
        return storage.getValue( apnKey.withIndex( index ) ).getInteger().orNull();
    }

    /**
     * Parses the stored string afresh on each call.
     */
    private KeyValueStore loadMappings() {
        return new KeyValueStore( storage.getValue( KEY_MAPPINGS ).getString().or( EMPTY ) );
    }

    /**
     * Same read-modify-write as addAgentMapping, keyed by the decimal form of apnId.
     */
    public void removeMapping( final Long apnId ) {
        final KeyValueStore mappings = loadMappings();
        mappings.remove( String.valueOf( apnId ) );
        saveMappings( mappings );
    }
}
