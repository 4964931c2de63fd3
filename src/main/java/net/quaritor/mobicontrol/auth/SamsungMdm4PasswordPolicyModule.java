package net.quaritor.mobicontrol.auth;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.Bindings;
import net.quaritor.mobicontrol.annotations.Features;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.mdmconfig.Vendor;

/**
 * Password policy of a Samsung MDM 4 device.
 */
@Features(features = {KnownMdm.SAMSUNG_MDM4, KnownMdm.SAMSUNG_MDM401})
@Bindings(bindings = Vendor.SAMSUNG)
@Id("password-policy")
public class SamsungMdm4PasswordPolicyModule extends SamsungMdm1PasswordPolicyModule {

    // Only the manager differs; the MDM 4 module inherits MdmPasswordPolicyStorage from the MDM 1
    // module.
    @Override
    protected void bindPasswordPolicyManager() {
        bind(PasswordPolicyManager.class).to(MdmV4PasswordPolicyManager.class).in(Singleton.class);
    }
}
