/*
 * Binds PrimaryUserChecker to the always-true SingleUserChecker as a singleton, under the
 * "multiuser" id it shares with JbMultiUserModule.
 */
package net.quaritor.mobicontrol.multiuser;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.Id;

@Id("multiuser")
public class SingleUserModule extends MultiUserModule {

	@Override
	protected void configure() {
		bind(PrimaryUserChecker.class).to(SingleUserChecker.class).in(Singleton.class);
	}

}
