/*
 * Applies stored APN configuration to the device and removes it again on wipe. apply and wipe wrap
 * doApply and doWipe in SimpleTask objects handed to the injected Pipeline. doApply loads the
 * configured APNs and the device-id-to-agent-id mappings from ApnStorage, prunes mappings whose
 * APN is gone from the device, deletes device APNs whose agent id matches no configured APN, drops
 * configured APNs that already exist, and then validates and creates the rest. Each created APN
 * gets its device id written back to storage by index and gets a new mapping.
 */
package net.quaritor.mobicontrol.apn;

import com.google.inject.Inject;

import java.util.Iterator;
import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.SubscriberMarker;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.pipeline.Pipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.processing.Policy;
import net.quaritor.mobicontrol.processing.PolicyException;
import net.quaritor.mobicontrol.util.MappingEntry;
import net.quaritor.mobicontrol.util.Preconditions2;

@SubscriberMarker
public class ApnProcessor implements Policy {
    private final ApnManager apnManager;
    private final ApnStorage storage;
    private final Pipeline taskExecutor;
    private final Logger logger;

    @Inject
    public ApnProcessor( final ApnManager apnManager, final ApnStorage storage, final Pipeline taskExecutor, final Logger logger ) {
        Preconditions2.checkNotNull( storage, "storage parameter can't be null." );
        Preconditions2.checkNotNull( apnManager, "apnManager parameter can't be null" );

        this.apnManager = apnManager;
        this.storage = storage;
        this.taskExecutor = taskExecutor;
        this.logger = logger;
    }

    @Override
    public void apply() throws PolicyException {
        taskExecutor.execute( new SimpleTask<Object, PolicyException>() {
            @Override
            protected void executeInternal() throws PolicyException {
                doApply();
            }
        } );
    }

    @Override
    @Subscribe( targets = { @MessageTarget( topic = "net.quaritor.mobicontrol.agentWipe" ) } )
    public void wipe() {
        taskExecutor.execute( new SimpleTask<Object, PolicyException>() {
            @Override
            protected void executeInternal() throws PolicyException {
                doWipe();
            }
        } );
    }

    @Override
    public void rollback() {
        // no need to implement
    }

    /**
     * Order matters. Stale mappings leave the shared list before the orphan pass, which still sees
     * every configured APN, so mappings of existing APNs are kept. Existing APNs are dropped only
     * afterwards, so they are not created twice.
     */
    final void doApply() throws PolicyException {
        final List<ApnSettings> apns = this.storage.getApns();
        final List<MappingEntry> mappings = this.storage.getAgentMappings();

        removeStaleMappings( mappings.iterator() );
        removeOrphanMappings( apns, mappings );
        removeExistingApns( apns );
        validateAndCreate( apns );
    }

    final void doWipe() {
        final int apnCount = this.storage.getApnCount();

        // Walks stored indices 0 to count-1. getMdmId yields -1 when no id was stored, and only
        // positive ids are deleted from the device.
        for ( int i = 0; i < apnCount; i++ ) {
            final int mdmId = this.storage.getMdmId( i );
            if ( mdmId > 0 ) {
                this.apnManager.deleteApn( mdmId );
            }
        }

        // Removes the APN section, count included; the agent mappings live in a separate section
        // and are not touched here.
        this.storage.clearApns();
    }

    /**
     * Removes each mapping whose device APN no longer exists from both the caller's list, through
     * the iterator, and storage, so later steps see only live mappings.
     */
    private void removeStaleMappings( final Iterator<MappingEntry> iterator ) {
        while ( iterator.hasNext() ) {
            final Long apnId = iterator.next().getApnId();
            if ( !this.apnManager.apnExists( apnId ) ) {
                iterator.remove();
                this.storage.removeMapping( apnId );
            }
        }
    }

    // Deletes APNs whose agent id no longer matches any configured APN.
    private void removeOrphanMappings( final List<ApnSettings> items, final List<MappingEntry> mappings ) {
        for ( final MappingEntry mapping : mappings ) {
            final String agentName = mapping.getAgentName();

            boolean remove = true;

            for ( final ApnSettings setting : items ) {
                // A null agent name never matches, so its mapping is always removed. Example: with
                // mappings 5->"a" and 7->"c" and configured ids "a" and "b", mapping 5 is kept,
                // while APN 7 is deleted from the device along with its mapping.
                if ( ( agentName != null ) && agentName.equals( setting.getId() ) ) {
                    remove = false;
                    break;
                }
            }

            if ( remove ) {
                final Long apnId = mapping.getApnId();
                this.apnManager.deleteApn( apnId );
                this.storage.removeMapping( apnId );
            }
        }
    }

    private void removeExistingApns( final List<ApnSettings> apns ) {
        final Iterator<ApnSettings> iterator = apns.iterator();
        while ( iterator.hasNext() ) {
            final ApnSettings settings = iterator.next();
            final long mdmId = settings.getMdmId();

            // -1 is ApnStorage's default when no device id was stored, so such entries skip the
            // existence check and remain for creation.
            if ( ( mdmId != -1 ) && this.apnManager.apnExists( mdmId ) ) {
                this.logger.debugFormat( "[ApnProcessor][doApply] Removing APN %s as it is already created", settings.getAccessPointName() );
                iterator.remove();
            }
        }
    }

    /**
     * Validation and creation alternate per APN. The first failure throws and stops the loop,
     * leaving the APNs created before it in place.
     */
    private void validateAndCreate( final List<ApnSettings> apns ) throws PolicyException {
        for ( final ApnSettings settings : apns ) {
            this.logger.debugFormat( "[ApnProcessor][doApply] Validating '%s' APN settings", settings.getAccessPointName() );
            ApnValidator.validate( settings );
            this.logger.debugFormat( "[ApnProcessor][doApply] Creating '%s' APN settings", settings.getAccessPointName() );
            try {
                createApn( settings );
            } catch ( final ApnSettingsException e ) {
                throw new PolicyException( ApnPolicy.NAME, e );
            }
        }
    }

    private void createApn( final ApnSettings settings ) throws ApnSettingsException {

        normalizeApnType( settings );

        final long mdmId = this.apnManager.createApn( settings );
        // Only a positive id counts as success. It is narrowed to int because ApnStorage.setMdmId
        // takes an int, and it is stored under the settings' index so the next doApply finds it as
        // existing.
        if ( mdmId > 0 ) {
            this.storage.setMdmId( settings.getIndex(), (int) mdmId );
            this.storage.addAgentMapping( mdmId, settings.getId() );
        } else {
            this.logger.errorFormat( "Adding APN returned error code: " + mdmId + "Settings that failed to apply:" + settings.toString() );
        }
    }

    private void normalizeApnType( final ApnSettings settings ) {
        // Maps type code "1" to mms, "2" to default and "3" to both. Any other value, including
        // the empty default from storage or null, becomes default.
        if ( "1".equals( settings.getAccessPointType() ) ) {
            settings.setAccessPointType( "mms" );
        } else if ( "2".equals( settings.getAccessPointType() ) ) {
            settings.setAccessPointType( "default" );
        } else if ( "3".equals( settings.getAccessPointType() ) ) {
            settings.setAccessPointType( "default, mms" );
        } else {
            settings.setAccessPointType( "default" );
        }
    }
}
