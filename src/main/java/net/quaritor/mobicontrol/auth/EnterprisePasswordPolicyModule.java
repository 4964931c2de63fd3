package net.quaritor.mobicontrol.auth;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.Features;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.mdmconfig.KnownMdm;

/**
 * Password policy of a platform-signed ("Plus") device.
 */
@Features(features = {KnownMdm.ENTERPRISE_22, KnownMdm.ENTERPRISE_23, KnownMdm.ENTERPRISE_30,
        KnownMdm.ENTERPRISE_40, KnownMdm.ENTERPRISE_41})
@Id("password-policy")
public class EnterprisePasswordPolicyModule extends PasswordPolicyModule {

    // Only the manager is replaced. Storage stays GenericPasswordPolicyStorage from the base
    // module.
    @Override
    protected void bindPasswordPolicyManager() {
        bind(PasswordPolicyManager.class).to(EnterpriseMdmPolicyManager.class).in(Singleton.class);
    }
}
