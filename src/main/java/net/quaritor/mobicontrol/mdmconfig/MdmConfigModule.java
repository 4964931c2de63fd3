package net.quaritor.mobicontrol.mdmconfig;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.BinderModule;
import net.quaritor.mobicontrol.annotations.Id;

/**
 * MDM API detection: "_resetfailedrcdetectionflag" clears the failed remote-control detection
 * counter, and the MDM version shown by the UI comes from the vendor's provider.
 */
@Id("mdmconfig")
public class MdmConfigModule extends BinderModule {

    @Override
    protected void configure() {
        getScriptCommandBinder().addBinding(ResetFailedDetectionCommand.RESET_FAILED_FLAG).to(ResetFailedDetectionCommand.class).in(Singleton.class);
        // Called last in configure. Vendor modules override it to change the provider and keep the
        // script command binding from here.
        bindVersionProvider();
    }

    /**
     * Default for vendors without their own module. The LG and Samsung modules override it.
     */
    protected void bindVersionProvider() {
        bind(MdmVersionProvider.class).to(NullMdmVersionProvider.class).in(Singleton.class);
    }
}
