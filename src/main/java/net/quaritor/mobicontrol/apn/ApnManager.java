/*
 * Creates, deletes and checks device APNs identified by numeric id.
 */
package net.quaritor.mobicontrol.apn;

public interface ApnManager {
    long createApn( ApnSettings settings ) throws ApnSettingsException;

    void deleteApn( long id );

    boolean apnExists( long id );
}
