/*
 * Abstract Guice module that wires up storage encryption. It registers the __setencryption script
 * command and the HardwareEncryptionCaps snapshot item, binds the bus subscribers eagerly, and
 * leaves the concrete processor and manager classes to subclasses.
 */
package net.quaritor.mobicontrol.encryption;

import com.google.inject.Provider;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.BinderModule;
import net.quaritor.mobicontrol.snapshot2.HardwareEncryptionCapsProvider;

public abstract class EncryptionModule extends BinderModule {

	@Override
	protected void configure() {
		getScriptCommandBinder().addBinding("__setencryption").to(StorageEncryptionCommand.class).in(Singleton.class);
		getSnapshotItemBinder().addBinding("HardwareEncryptionCaps").to(HardwareEncryptionCapsProvider.class);

		bind(StorageEncryptionListener.class).asEagerSingleton();
		bind(EncryptionNotificationManager.class).in(Singleton.class);
		bind(StorageEncryptionPendingAction.class).asEagerSingleton();
		// The listener, the pending action and the processor (agentWipe) listen on the bus, so
		// they are created at start.
		bind(StorageEncryptionProcessor.class).to(getProcessorClass()).asEagerSingleton();
		bind(EncryptionManager.class).to(getManagerClass()).in(Singleton.class);
		// Unscoped provider, so the device check runs again each time an @EncryptionEnabled
		// Boolean is injected.
		bind(Boolean.class).annotatedWith(EncryptionEnabled.class).toProvider(new Provider<Boolean>() {
			@Override
			public Boolean get() {
				return EncryptionSupport.isDeviceNotBlocked();
			}
		});
	}

	/**
	 * The subclass picks the processor class, which is created eagerly at startup.
	 */
	protected abstract Class<? extends StorageEncryptionProcessor> getProcessorClass();

	protected abstract Class<? extends EncryptionManager> getManagerClass();
}
