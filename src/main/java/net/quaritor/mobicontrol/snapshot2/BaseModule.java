package net.quaritor.mobicontrol.snapshot2;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.BinderModule;
import net.quaritor.mobicontrol.signature.snapshot.AgentCertificateSnapshotItem;
import net.quaritor.mobicontrol.signature.snapshot.PlatformCertificateSnapshotItem;
import net.quaritor.mobicontrol.snapshot.SerialNumberSnapshotItem;
import net.quaritor.mobicontrol.snapshot3.BuildSnapshot;
import net.quaritor.mobicontrol.snapshot3.VersionSnapshot;

/**
 * Binds the device snapshot: DeviceSettings (the device-info message writer) and the snapshot
 * items every variant sends. Subclasses bind the OS type and the method id for their devices.
 * PasscodeComplianceItem needs the password policy processor, so the password-policy module adds it
 * next to its own snapshot item.
 */
public abstract class BaseModule extends BinderModule {
    @Override
    protected void configure() {
        // One shared provider, so the held snapshot and its full/partial flags are the same for
        // every user of DeviceSettings.
        bind(DeviceSettings.class).to(PackagesProvider.class).in(Singleton.class);
        // Unscoped, but SnapshotSettings reads the stored value on every call, so instances hold
        // no state of their own.
        bind(Credentials.class).to(SnapshotSettings.class);

        // Each key becomes the map key that the provider collects under and names in its log when
        // that item fails. Give every item a key of its own.
        addItem(InfoProvider.INFO_KEY, InfoProvider.class);
        addItem(DataCollectionProvider.DCRV_KEY, DataCollectionProvider.class);
        addItem(DeviceClassProvider.CLASS_KEY, DeviceClassProvider.class);
        addItem(DeviceNameProvider.DEVICE_NAME_KEY, DeviceNameProvider.class);
        addItem(DeviceTimeProvider.DEVICE_TIME_KEY, DeviceTimeProvider.class);
        addItem(DisplayLanguageProvider.DISPLAY_LANGUAGE_KEY, DisplayLanguageProvider.class);

        addItem(CarrierItem.KEY, CarrierItem.class);
        addItem(CellSignalItem.KEY, CellSignalItem.class);
        addItem(ConnStatItem.KEY, ConnStatItem.class);
        addItem(IccidItem.KEY, IccidItem.class);
        addItem(InRoamingItem.KEY, InRoamingItem.class);
        addItem(PhoneNumberItem.KEY, PhoneNumberItem.class);
        addItem(RssiItem.KEY, RssiItem.class);
        // The key constant differs in form from the others but is registered the same way.
        addItem(IpAddressItem.KEY_IP_AND_IPTYPE, IpAddressItem.class);
        addItem(MacAddressItem.KEY, MacAddressItem.class);
        addItem(MsgServiceIdItem.KEY, MsgServiceIdItem.class);
        addItem(LogonTimeItem.KEY, LogonTimeItem.class);

        addItem(OemProvider.OEM_KEY, OemProvider.class);
        addItem(OemVersionItem.KEY, OemVersionItem.class);
        addItem(OsTypeItem.KEY, OsTypeItem.class);
        addItem(OsVersionItem.KEY, OsVersionItem.class);
        addItem(ModelProvider.MODEL_KEY, ModelProvider.class);
        addItem(PlatformProvider.PLATFORM_KEY, PlatformProvider.class);
        addItem(ProcessorItem.KEY, ProcessorItem.class);
        addItem(ProcessorTypeItem.KEY, ProcessorTypeItem.class);
        addItem(HardwareSerialItem.KEY, HardwareSerialItem.class);
        // Certificate, build and serial items come from other packages, yet every variant sends
        // them through this base list.
        addItem(SerialNumberSnapshotItem.SERIAL_NUMBER_ATTRIBUTE, SerialNumberSnapshotItem.class);
        addItem(BuildSnapshot.BUILD_KEY, BuildSnapshot.class);
        addItem(VersionSnapshot.VERSION_KEY, VersionSnapshot.class);
        addItem(AgentCertificateSnapshotItem.CERT_NAME, AgentCertificateSnapshotItem.class);
        addItem(PlatformCertificateSnapshotItem.CERT_NAME, PlatformCertificateSnapshotItem.class);

        addItem(DeviceSecurityStatusItem.KEY, DeviceSecurityStatusItem.class);
        addItem(ProgramListItem.KEY, ProgramListItem.class);

        addItem(FreeMemItem.KEY, FreeMemItem.class);
        addItem(TotalMemItem.KEY, TotalMemItem.class);
        addItem(FreeSpaceItem.KEY, FreeSpaceItem.class);
        addItem(TotalSpaceItem.KEY, TotalSpaceItem.class);
        addItem(FreeSdItem.KEY, FreeSdItem.class);
        addItem(TotalSdItem.KEY, TotalSdItem.class);
        addItem(FreeExternalProvider.FREE_EXTERNAL_KEY, FreeExternalProvider.class);
        addItem(TotalExternalProvider.TOTAL_EXTERNAL_KEY, TotalExternalProvider.class);
    }

    /**
     * Both this module and its subclasses register items through this method. The item class is
     * bound without a scope.
     */
    protected void addItem(final String key, final Class<? extends SnapshotItem> itemClass) {
        getSnapshotItemBinder().addBinding(key).to(itemClass);
    }
}
