/*
 * Guice module for the Samsung MDM 4 and 4.01 feature levels, with the id "sim-lock". It binds
 * SimLockService and registers SimLockCommand as the "sim_lock" script command.
 */
package net.quaritor.mobicontrol.phone;

import net.quaritor.mobicontrol.annotations.BinderModule;
import net.quaritor.mobicontrol.annotations.Features;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.mdmconfig.KnownMdm;

@Features(features =
        {KnownMdm.SAMSUNG_MDM4, KnownMdm.SAMSUNG_MDM401})
@Id("sim-lock")
@SuppressWarnings("unused")
public class SamsungMdmV4SimLockModule extends BinderModule {
    @Override
    protected void configure() {
        bind(SimLockService.class);
        getScriptCommandBinder().addBinding("sim_lock").to(SimLockCommand.class);
    }
}
