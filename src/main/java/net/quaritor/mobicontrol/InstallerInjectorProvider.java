package net.quaritor.mobicontrol;

import android.app.Application;
import android.os.Handler;

import com.google.common.base.Optional;
import com.google.inject.Module;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.agent.AgentVersion;
import net.quaritor.mobicontrol.annotations.BaseInjectorProvider;
import net.quaritor.mobicontrol.annotations.EmptyModule;
import net.quaritor.mobicontrol.annotations.ModuleConfigurator;
import net.quaritor.mobicontrol.annotations.ModuleRegistry;
import net.quaritor.mobicontrol.annotations.MultiBinderConfigurator;
import net.quaritor.mobicontrol.mdmconfig.AgentConfiguration;
import net.quaritor.mobicontrol.licensing.samsungmdm.EnterpriseSdkDetector;
import net.quaritor.mobicontrol.licensing.samsungmdm.VendorDetectorBase;
import net.quaritor.mobicontrol.remotecontrol.CompatibilityMatchers;
import net.quaritor.mobicontrol.remotecontrol.RcModuleFactory;

public class InstallerInjectorProvider extends BaseInjectorProvider {

    private Handler handler;
    private final Application application2;

    public InstallerInjectorProvider(final Application application2, final Handler handler) {
        // Sets the log file name and the tag used by the base provider.
        super(application2, "installer.log", "soti-installer");
        this.handler = handler;
        this.application2 = application2;
    }

    @Override
    protected RcModuleFactory getRemoteControlSupplier() {
        RcModuleFactory factory = new RcModuleFactory();
        // A match-all matcher with an empty module, so remote control adds no bindings on any
        // device.
        factory.register(CompatibilityMatchers.matchAll(), new EmptyModule());
        return factory;
    }

    @Override
    protected ModuleRegistry getPluginRegistry() {
        return AppModules.createModuleRegistry();
    }

    @Override
    protected List<Module> createModules(AgentConfiguration config) {
        List<Module> modules = super.createModules(config);

        // Version 1.8.80 with no extra qualifier, passed into AppModule as the bound AgentVersion.
        // The constructor takes (build, major, minor).
        AgentVersion agentVersion = new AgentVersion(80, 1, 8, Optional.<String>absent());

        // Added after the base modules, keeping those defaults and adding the installer bindings
        // on top.
        modules.add(new AppModule(getApplication(), handler, agentVersion));
        return modules;
    }

    @Override
    protected List<ModuleConfigurator> getBinderPlugins() {
        List<ModuleConfigurator> configurators = new ArrayList<>();
        configurators.add(new MultiBinderConfigurator());
        return configurators;
    }

    @Override
    protected VendorDetectorBase createDefaultFeature() {
        return new SamsungMdmSelector(new EnterpriseSdkDetector(application2));
    }

}
