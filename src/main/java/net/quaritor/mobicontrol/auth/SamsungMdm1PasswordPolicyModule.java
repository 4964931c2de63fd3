package net.quaritor.mobicontrol.auth;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.Bindings;
import net.quaritor.mobicontrol.annotations.Features;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.mdmconfig.Vendor;

/**
 * Password policy of a Samsung MDM 1 device.
 */
@Features(features = KnownMdm.SAMSUNG_MDM1)
@Bindings(bindings = Vendor.SAMSUNG)
@Id("password-policy")
public class SamsungMdm1PasswordPolicyModule extends PasswordPolicyModule {

    /**
     * MDM 1 replaces both the manager and the storage.
     */
    @Override
    protected void bindPasswordPolicyManager() {
        bind(PasswordPolicyManager.class).to(MdmV1PasswordPolicyManager.class).in(Singleton.class);
    }

    /**
     * Inherited by the MDM 2 to 3 and MDM 4 modules, so they also use MdmPasswordPolicyStorage.
     */
    @Override
    protected void bindPasswordPolicyStorage() {
        bind(PasswordPolicyStorage.class).to(MdmPasswordPolicyStorage.class).in(Singleton.class);
    }
}
