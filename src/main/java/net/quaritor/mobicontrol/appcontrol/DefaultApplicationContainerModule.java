package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.BinderModule;
import net.quaritor.mobicontrol.appcontrol.appinfo.ApplicationInfoManager;
import net.quaritor.mobicontrol.appcontrol.appinfo.EnterpriseApplicationInfoManager;
import net.quaritor.mobicontrol.appcontrol.appinfo.PackageSizeInfoManager;
import net.quaritor.mobicontrol.appcontrol.appinfo.PackageSizeInfoManagerProvider;
import net.quaritor.mobicontrol.appcontrol.appinfo.ProcessStats40AdapterProvider;
import net.quaritor.mobicontrol.appcontrol.appinfo.ProcessStatsAdapter;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.container.InjectedPolicyProvider;

/**
 * Application policies looked up per container (the device has the default container only, so
 * each comes from the injector), and the application services every device runs: the blacklist
 * and the uninstall blocking follow their bus messages once created.
 */
@Id("app-container")
public class DefaultApplicationContainerModule extends BinderModule {

    @Override
    protected void configure() {
        // Each policy, per container, resolves through the injector. With only the default
        // container, that is the injector's own binding.
        getPolicyProviderBinder().addBinding(ApplicationInstallationManager.class)
                .bindInstance(InjectedPolicyProvider.of(ApplicationInstallationManager.class));
        getPolicyProviderBinder().addBinding(ApplicationLockManager.class)
                .bindInstance(InjectedPolicyProvider.of(ApplicationLockManager.class));
        getPolicyProviderBinder().addBinding(ApplicationBlackListManager.class)
                .bindInstance(InjectedPolicyProvider.of(ApplicationBlackListManager.class));

        bind(PackageManagerAdapter.class).to(GenericPackageManagerAdapter.class).in(Singleton.class);
        bind(ApplicationRunManager.class).to(NullApplicationRunManager.class).in(Singleton.class);
        // Running-application info for the process manager (remote control's app/process list).
        bind(ApplicationInfoManager.class).to(EnterpriseApplicationInfoManager.class).in(Singleton.class);
        // Singleton scope means the provider runs once and its result is reused.
        bind(PackageSizeInfoManager.class).toProvider(PackageSizeInfoManagerProvider.class).in(Singleton.class);
        bind(ProcessStatsAdapter.class).toProvider(ProcessStats40AdapterProvider.class).in(Singleton.class);
        // These three are not eager. They start following their bus messages only once something
        // injects them.
        bind(ApplicationInstallationService.class).in(Singleton.class);
        bind(ApplicationBlacklistProcessor.class).in(Singleton.class);
        bind(ApplicationUninstallBlockService.class).in(Singleton.class);
    }
}
