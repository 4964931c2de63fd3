package net.quaritor.mobicontrol.lockdown;

import net.quaritor.mobicontrol.annotations.Bindings;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.lockdown.kiosk.BrowserAwareLauncher;
import net.quaritor.mobicontrol.lockdown.kiosk.UrlRouter;
import net.quaritor.mobicontrol.mdmconfig.Vendor;

/**
 * LG: launchers are disabled as applications (and the home screen is started on release), and
 * the kiosk refuses plain http links while the browser-disable feature is on.
 */
@Bindings(bindings = Vendor.LG)
@Id("lockdown")
public class LgLockdownModule extends LockdownModule {

    @Override
    protected Class<? extends LockdownControl> getLockdownManagerClass() {
        return AppLockdownManager.class;
    }

    @Override
    protected void bindUrlRouter() {
        // Replaces the no-op bindUrlRouter of the base module.
        bind(UrlRouter.class).to(BrowserAwareLauncher.class);
    }
}
