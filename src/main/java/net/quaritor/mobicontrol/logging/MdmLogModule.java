/*
 * Injection module with id "mdm-log", tagged with two Samsung MDM features. It binds the "MdmLog"
 * apply command, the retrieve_mdm_log script command, the MDM log processor as the Policy under
 * LogQualifier, a single shared MdmLogService and the settings provider.
 */
package net.quaritor.mobicontrol.logging;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.BinderModule;
import net.quaritor.mobicontrol.annotations.Features;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.processing.Policy;

@Id("mdm-log")
@Features(features = {KnownMdm.SAMSUNG_MDM4, KnownMdm.SAMSUNG_MDM401})
public class MdmLogModule extends BinderModule {
    @Override
    protected void configure() {
        getApplyCommandBinder().addBinding("MdmLog").to(MdmLogger.class);
        getScriptCommandBinder().addBinding(RetrieveMdmLogCommand.COMMAND_NAME).to(RetrieveMdmLogCommand.class);
        bind(Policy.class).annotatedWith(LogQualifier.class).to(MdmLogProcessor.class);
        bind(MdmLogService.class).in(Singleton.class);
        bind(MdmLogSettingsProvider.class);
    }
}
