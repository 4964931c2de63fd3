package net.quaritor.mobicontrol.auth;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.Bindings;
import net.quaritor.mobicontrol.annotations.Features;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.mdmconfig.Vendor;

/**
 * Password policy of a Samsung MDM 2 to 3 device, through the Samsung password policy.
 */
@Features(features = {KnownMdm.SAMSUNG_MDM2, KnownMdm.SAMSUNG_MDM21, KnownMdm.SAMSUNG_MDM3})
@Bindings(bindings = Vendor.SAMSUNG)
@Id("password-policy")
public class SamsungMdm21PasswordPolicyModule extends SamsungMdm1PasswordPolicyModule {

    // Only the manager changes here; storage is MdmPasswordPolicyStorage, inherited from the MDM 1
    // module.
    @Override
    protected void bindPasswordPolicyManager() {
        bind(PasswordPolicyManager.class).to(MdmV21PasswordPolicyManager.class).in(Singleton.class);
    }
}
