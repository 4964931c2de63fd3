package net.quaritor.mobicontrol;

import net.quaritor.comm.inject.CommGeneralRequestModule;
import net.quaritor.mobicontrol.annotations.ConfigurationReader;
import net.quaritor.mobicontrol.annotations.ModuleRegistry;
import net.quaritor.mobicontrol.agent.AgentModule;
import net.quaritor.mobicontrol.database.StorageModule;
import net.quaritor.mobicontrol.database.UpgradeModule;
import net.quaritor.mobicontrol.dialog.DialogModule;
import net.quaritor.mobicontrol.executor.ExecutorModule;
import net.quaritor.mobicontrol.license.SamsungElmCompatibilityModule;
import net.quaritor.mobicontrol.logging.MdmLogModule;
import net.quaritor.mobicontrol.messagebus.MessageBusModule;
import net.quaritor.mobicontrol.multiuser.JbMultiUserModule;
import net.quaritor.mobicontrol.multiuser.SingleUserModule;
import net.quaritor.mobicontrol.network.NetworkModule;
import net.quaritor.mobicontrol.pipeline.PipelineModule;
import net.quaritor.mobicontrol.snapshot2.ScheduleModule;
import net.quaritor.mobicontrol.snapshot2.SnapshotModule;
import net.quaritor.mobicontrol.appcontrol.DefaultApplicationContainerModule;
import net.quaritor.mobicontrol.appcontrol.EnterpriseAppManagerModule;
import net.quaritor.mobicontrol.appcontrol.GenericAppManagerModule;
import net.quaritor.mobicontrol.appcontrol.LgAppManagerModule;
import net.quaritor.mobicontrol.appcontrol.SamsungAppManagerModule;
import net.quaritor.mobicontrol.appcontrol.SamsungMdm4AppManagerModule;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.ManualBlacklistModule;
import net.quaritor.mobicontrol.servicecontroller.ServiceControllerModule;
import net.quaritor.mobicontrol.settings.SettingsModule;
import net.quaritor.mobicontrol.core.AndroidModule;
import net.quaritor.mobicontrol.ui.InstallerMacroModule;
import net.quaritor.ssl.InstallerSslModule;

/**
 * Central list of the guice modules available to the application.
 *
 */
public final class AppModules {

    /**
     * Static holder, never instantiated.
     */
    private AppModules() {}

    /**
     * Registers the available modules
     *
     * @return ModuleRegistry
     */
    @SuppressWarnings("unchecked")
    public static ModuleRegistry createModuleRegistry() {
        final ModuleRegistry moduleRegistry = new ModuleRegistry(new ConfigurationReader());
        moduleRegistry.register(AndroidModule.class);
        moduleRegistry.register(CommGeneralRequestModule.class);
        moduleRegistry.register(UpgradeModule.class);
        moduleRegistry.register(DefaultApplicationContainerModule.class);
        moduleRegistry.register(SingleUserModule.class);
        moduleRegistry.register(DialogModule.class);
        moduleRegistry.register(EnterpriseAppManagerModule.class);
        moduleRegistry.register(ExecutorModule.class);
        moduleRegistry.register(GenericAppManagerModule.class);
        moduleRegistry.register(CommunicationModule.class);
        moduleRegistry.register(InstallerMacroModule.class);
        moduleRegistry.register(AgentModule.class);
        moduleRegistry.register(StorageModule.class);
        moduleRegistry.register(ScheduleModule.class);
        moduleRegistry.register(SnapshotModule.class);
        moduleRegistry.register(InstallerSslModule.class);
        moduleRegistry.register(LgAppManagerModule.class);
        // The LG app manager and LG MDM modules are both registered, next to each other.
        moduleRegistry.register(LgMdmModule.class);
        moduleRegistry.register(ManualBlacklistModule.class);
        moduleRegistry.register(MessageBusModule.class);
        moduleRegistry.register(NetworkModule.class);
        moduleRegistry.register(PipelineModule.class);
        moduleRegistry.register(JbMultiUserModule.class);
        moduleRegistry.register(SamsungAppManagerModule.class);
        // The Samsung core modules all carry @Id "samsung-core" and are told apart by their
        // @Features (and, for core and MDM1, the platform version).
        moduleRegistry.register(SamsungCoreModule.class);
        moduleRegistry.register(SamsungMdm1Module.class);
        moduleRegistry.register(SamsungMdm2Module.class);
        moduleRegistry.register(SamsungMdm3Module.class);
        moduleRegistry.register(SamsungMdm4Module.class);
        moduleRegistry.register(MdmLogModule.class);
        moduleRegistry.register(SamsungMdm4AppManagerModule.class);
        moduleRegistry.register(SamsungElmCompatibilityModule.class);
        moduleRegistry.register(ServiceControllerModule.class);
        moduleRegistry.register(SettingsModule.class);
        return moduleRegistry;
    }

}
