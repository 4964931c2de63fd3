package net.quaritor.mobicontrol.encryption;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.BinderModule;
import net.quaritor.mobicontrol.snapshot2.HardwareEncryptionCapsProvider;

/**
 * Subclasses supply the manager and processor bindings; this registers the pieces shared by every
 * variant.
 */
public abstract class EncryptionModule extends BinderModule {

	@Override
	protected void configure() {
		// Scripts reach storage encryption through the "__setencryption" command name.
		getScriptCommandBinder().addBinding("__setencryption").to(StorageEncryptionCommand.class).in(Singleton.class);
		getSnapshotItemBinder().addBinding("HardwareEncryptionCaps").to(HardwareEncryptionCapsProvider.class);

		// Singletons so every injection shares one listener and one notification manager.
		bind(StorageEncryptionListener.class).in(Singleton.class);
		bind(EncryptionNotificationManager.class).in(Singleton.class);
	}
}
