package net.quaritor.mobicontrol.mdmconfig;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.Bindings;
import net.quaritor.mobicontrol.annotations.Id;

/**
 * LG devices report the LG MDM version.
 */
@Id("mdmconfig")
@Bindings(bindings = Vendor.LG)
public class LgMdmConfigModule extends MdmConfigModule {

    /**
     * Replaces the base module's default so LG devices bind the LG version provider, as a
     * singleton.
     */
    @Override
    protected void bindVersionProvider() {
        bind(MdmVersionProvider.class).to(LgMdmVersionProvider.class).in(Singleton.class);
    }
}
