/*
 * Binds PrimaryUserChecker to a singleton JbPrimaryUserChecker under the "multiuser" id it shares
 * with SingleUserModule. Its configure does not call super, so this module does not declare
 * PrimaryUserGuard's binding.
 */
package net.quaritor.mobicontrol.multiuser;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.annotations.SignatureRequired;
import net.quaritor.mobicontrol.annotations.VersionInfo;

@VersionInfo(minor = 17)
@Id("multiuser")
@SignatureRequired
public class JbMultiUserModule extends MultiUserModule {

	@Override
	protected void configure() {
		bind(PrimaryUserChecker.class).to(JbPrimaryUserChecker.class).in(Singleton.class);
	}

}
