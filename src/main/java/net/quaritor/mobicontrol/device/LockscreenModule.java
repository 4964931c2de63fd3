/*
 * Every binding here is keyed: the apply command by the name "LockscreenString", the Policy by the
 * LockscreenStringBinding annotation, and the provider by its own class.
 */
package net.quaritor.mobicontrol.device;

import net.quaritor.mobicontrol.annotations.BinderModule;
import net.quaritor.mobicontrol.annotations.Features;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.processing.Policy;

/**
 *  Binds the lockscreen-string setting, policy and provider for the listed Samsung MDMs.
 */
@Features(features = {
        KnownMdm.SAMSUNG_MDM3,
        KnownMdm.SAMSUNG_MDM4,
        KnownMdm.SAMSUNG_MDM401,
        KnownMdm.SAMSUNG_MDM401
})
@Id("lockscreen-string")
public class LockscreenModule extends BinderModule {
    @Override
    protected void configure() {
        // The apply-command map looks up this setting by the string key.
        getApplyCommandBinder().addBinding("LockscreenString").to(LockscreenStringSetting.class);
        bind(Policy.class).annotatedWith(LockscreenStringBinding.class).to(LockscreenStringPolicy.class);
        bind(LockscreenStringProvider.class);
    }
}
