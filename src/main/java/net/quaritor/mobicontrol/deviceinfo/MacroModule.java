package net.quaritor.mobicontrol.deviceinfo;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

/**
 * The map is keyed by class name, so subclasses replace a provider by binding the same key again.
 * The list below sets which macros are available; the network ones (hostname, ip, ssid, rssi,
 * mac) are message listeners, registered on the bus when the map is built.
 */
public abstract class MacroModule extends AbstractModule {

	@Override
	protected void configure() {
	    configureMacroItems(getMapBinder());
		// Singleton, so every user shares one processor over the bound map.
		bind(VariableProcessor.class).in(Singleton.class);
	}

	/**
	 * Return the binder builder used to create the macro item bindings.
	 */
    protected MapBinder<String,Substitutor> getMapBinder() {
	    return MapBinder.newMapBinder(binder(), String.class, Substitutor.class, VariableBinding.class);
	}

    /**
     * Add module providers to map builder. Modules can override to add/change the providers.
     */
	protected void configureMacroItems(final MapBinder<String, Substitutor> binder) {
		binder.addBinding(DeviceLocationVariable.class.getName()).to(DeviceLocationVariable.class);
		binder.addBinding(ImeiProvider.class.getName()).to(ImeiProvider.class);
		binder.addBinding(SiteNameVariable.class.getName()).to(SiteNameVariable.class);
		binder.addBinding(SdCardProvider.class.getName()).to(SdCardProvider.class);
		binder.addBinding(SerialNumberProvider.class.getName()).to(SerialNumberProvider.class);
		binder.addBinding(TmpDirProvider.class.getName()).to(TmpDirProvider.class);
		binder.addBinding(UsernameProvider.class.getName()).to(UsernameProvider.class);
		binder.addBinding(FileSyncProvider.class.getName()).to(FileSyncProvider.class);
		binder.addBinding(PhoneNumberProvider.class.getName()).to(PhoneNumberProvider.class);
        binder.addBinding(PackageNameProvider.class.getName()).to(PackageNameProvider.class);
        binder.addBinding(AppDataProvider.class.getName()).to(AppDataProvider.class);
        binder.addBinding(LogPathVariable.class.getName()).to(LogPathVariable.class);
		binder.addBinding(SharedDataProvider.class.getName()).to(SharedDataProvider.class);
		binder.addBinding(AppNameVariable.class.getName()).to(AppNameVariable.class);
		binder.addBinding(McdsListProvider.class.getName()).to(McdsListProvider.class);
        binder.addBinding(BatteryProvider.class.getName()).to(BatteryProvider.class);
        binder.addBinding(DeviceNameProvider.class.getName()).to(DeviceNameProvider.class);
        binder.addBinding(EnrolledUserDomainProvider.class.getName()).to(EnrolledUserDomainProvider.class);
        binder.addBinding(EnrolledUserUpnProvider.class.getName()).to(EnrolledUserUpnProvider.class);
        binder.addBinding(EnrolledUserNameProvider.class.getName()).to(EnrolledUserNameProvider.class);
        binder.addBinding(ImsiProvider.class.getName()).to(ImsiProvider.class);
        binder.addBinding(ManufacturerVariable.class.getName()).to(ManufacturerVariable.class);
		binder.addBinding(ModelVariable.class.getName()).to(ModelVariable.class);
		binder.addBinding(PlatformProvider.class.getName()).to(PlatformProvider.class);
		binder.addBinding(EsnProvider.class.getName()).to(EsnProvider.class);
		binder.addBinding(EnrolledUserEmailProvider.class.getName()).to(EnrolledUserEmailProvider.class);
		binder.addBinding(HostnameProvider.class.getName()).to(HostnameProvider.class);
		binder.addBinding(IpAddressProvider.class.getName()).to(IpAddressProvider.class);
		binder.addBinding(SsidProvider.class.getName()).to(SsidProvider.class);
		binder.addBinding(RssiProvider.class.getName()).to(RssiProvider.class);
		binder.addBinding(MacAddressVariable.class.getName()).to(MacAddressVariable.class);
	}

}
