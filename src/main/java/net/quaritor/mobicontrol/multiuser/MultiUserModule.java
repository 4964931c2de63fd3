/*
 * Base Guice module that only binds PrimaryUserGuard; subclasses replace configure.
 */
package net.quaritor.mobicontrol.multiuser;

import com.google.inject.AbstractModule;

public class MultiUserModule extends AbstractModule {

	@Override
	protected void configure() {
		bind(PrimaryUserGuard.class);
	}

}
