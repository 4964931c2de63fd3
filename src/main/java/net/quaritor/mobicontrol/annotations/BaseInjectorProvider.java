/*
 * Builds the application's Guice injector in one pass. It first detects which device API
 * configuration applies, then gathers dependency, logging, remote-control and feature modules for
 * that configuration into one aggregating module. The vendor detectors and the device, storage and
 * status helpers feed an AgentConfigurationLoader, and the AgentConfiguration it loads decides
 * which remote-control module and which registered feature modules are created. Subclasses supply
 * the remote-control factory, the module registry and the binder plugins, and may add modules or
 * replace detectors through the protected hooks. Nothing is cached, so each call repeats detection
 * and builds a new injector.
 */
package net.quaritor.mobicontrol.annotations;

import android.app.Application;
import android.os.Build;
import android.util.Log;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Provider;
import com.google.inject.Stage;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.licensing.samsungmdm.AcerDetector;
import net.quaritor.mobicontrol.licensing.samsungmdm.AmazonDetector;
import net.quaritor.mobicontrol.licensing.samsungmdm.CasioDetector;
import net.quaritor.mobicontrol.licensing.samsungmdm.EnterpriseSdkDetector;
import net.quaritor.mobicontrol.licensing.samsungmdm.GenericDetector;
import net.quaritor.mobicontrol.licensing.samsungmdm.KnoxVersionDetector;
import net.quaritor.mobicontrol.licensing.samsungmdm.LenovoDetector;
import net.quaritor.mobicontrol.licensing.samsungmdm.LgDetector;
import net.quaritor.mobicontrol.licensing.samsungmdm.MotorolaDetector;
import net.quaritor.mobicontrol.licensing.samsungmdm.SamsungElmCompatibility;
import net.quaritor.mobicontrol.licensing.samsungmdm.VendorDetector;
import net.quaritor.mobicontrol.licensing.samsungmdm.VendorDetectorBase;
import net.quaritor.mobicontrol.logging.LogModule;
import net.quaritor.mobicontrol.mdmconfig.AgentConfiguration;
import net.quaritor.mobicontrol.mdmconfig.AgentConfigurationLoader;
import net.quaritor.mobicontrol.mdmconfig.ApiConfigStorage;
import net.quaritor.mobicontrol.mdmconfig.ApiConfiguration;
import net.quaritor.mobicontrol.mdmconfig.AssetTextReader;
import net.quaritor.mobicontrol.mdmconfig.DetectionStatus;
import net.quaritor.mobicontrol.mdmconfig.SupportedApiConfigurationDetector;
import net.quaritor.mobicontrol.remotecontrol.RcModuleFactory;
import net.quaritor.mobicontrol.signature.DeviceDetector;
import net.quaritor.mobicontrol.signature.CertificateHasher;
import net.quaritor.mobicontrol.startup.MetaDataReader;
import net.quaritor.mobicontrol.util.DeviceInfo;

import org.jetbrains.annotations.NotNull;

/**
 * Guice provider whose get() yields a newly built Injector; because Provider is used as a raw
 * type, callers receive it as Object.
 */
public abstract class BaseInjectorProvider implements Provider {
    private final Application application;
    private final MetaDataReader bootstrap;
    private final String rootPackage;
    private final String logTag;

    @Override
    public Object get() {
        return createInjector();
    }

    protected BaseInjectorProvider(@NotNull Application application, @NotNull String rootPackage, @NotNull String logTag) {
        this.application = application;
        // The MetaDataReader is created once here and handed to the default Samsung detector on
        // every injector build.
        this.bootstrap = new MetaDataReader(application);
        this.rootPackage = rootPackage;
        this.logTag = logTag;
    }

    /**
     * Order matters: the detector list must exist before the configuration detector, and the agent
     * configuration must be loaded before any module is chosen, because the remote-control and
     * feature modules are picked from it.
     */
    public Injector createInjector() {
        List<VendorDetector> features = createFeatures();
        CertificateHasher signatureHelper = new CertificateHasher(this.application.getPackageManager());
        DeviceDetector deviceDetector = new DeviceDetector(this.application, signatureHelper);
        SupportedApiConfigurationDetector supportedApiConfigurationDetector = new SupportedApiConfigurationDetector(this.application, new AssetTextReader(this.application), features, deviceDetector, Build.VERSION.SDK_INT, DeviceInfo.getManufacturer(), DeviceInfo.getModel());
        DetectionStatus detectionStatus = new DetectionStatus(this.application);
        ApiConfigStorage apiConfigStorage = new ApiConfigStorage(this.application);
        // The loader is kept as well as its result because DependencyModule receives both, which
        // gives bindings access to the loader after startup.
        AgentConfigurationLoader agentConfigurationLoader = new AgentConfigurationLoader(supportedApiConfigurationDetector, detectionStatus, apiConfigStorage);
        AgentConfiguration agentConfiguration = agentConfigurationLoader.loadAgentConfiguration();
        Log.i(this.logTag, String.format("[AbstractInjectorProvider][get] - agent configuration: %s", new Object[] { agentConfiguration }));
        Log.i(this.logTag, String.format("[AbstractInjectorProvider][get] - package: %s", new Object[] { this.application.getPackageName() }));
        Log.i(this.logTag, String.format("[AbstractInjectorProvider][get] - version: %s.%s.%s", new Object[] { Integer.valueOf(11), Integer.valueOf(0), Integer.valueOf(12755) }));
        // Binder plugins go to the aggregator first so they can create their shared binders before
        // any module added below is installed.
        FeatureModuleAggregator featureAggregator = new FeatureModuleAggregator(getBinderPlugins());
        featureAggregator.addModule(new DependencyModule(agentConfigurationLoader, agentConfiguration));
        featureAggregator.addModule(new LogModule(this.application, this.rootPackage, this.logTag));
        featureAggregator.addModule(createRemoteControlModule(agentConfiguration));
        // Feature modules come from the registry recipe for the detected API configuration, and
        // subclass extras from createModules follow them.
        featureAggregator.addModules(createFeatureModules(agentConfiguration));
        featureAggregator.addModules(createModules(agentConfiguration));
        // PRODUCTION stage makes Guice create singletons eagerly, so binding errors and singleton
        // construction surface here rather than on first use.
        return Guice.createInjector(Stage.PRODUCTION, new com.google.inject.Module[] { featureAggregator });
    }

    protected Application getApplication() {
        return this.application;
    }

    protected List<com.google.inject.Module> createFeatureModules(AgentConfiguration agentConfiguration) {
        // Looks up the recipe that matches the detected API configuration and lets the resulting
        // assembler build the modules for this application.
        ModuleAssembler moduleAssembler = findModuleAssembler(agentConfiguration.getApiConfiguration());
        return moduleAssembler.createModules(getApplication());
    }

    /**
     * Extra modules added after the feature modules; subclasses add their own bindings to this list.
     */
    protected List<com.google.inject.Module> createModules(AgentConfiguration agentConfiguration) {
        return new ArrayList<>();
    }

    /**
     * Detectors are handed to the configuration detector in this list order; subclasses can
     * override the whole list or only the Samsung slot through createDefaultFeature.
     */
    protected List<VendorDetector> createFeatures() {
        ArrayList<VendorDetector> features = new ArrayList<>();
        features.add(new AcerDetector());
        features.add(new CasioDetector());
        features.add(new LenovoDetector());
        features.add(new MotorolaDetector());
        features.add(new LgDetector());
        features.add(createDefaultFeature());
        features.add(new AmazonDetector());
        features.add(new GenericDetector());
        return features;
    }

    protected VendorDetectorBase createDefaultFeature() {
        // Combines enterprise SDK and Knox version detection with the manifest meta-data reader
        // held by this provider.
        return new SamsungElmCompatibility(new EnterpriseSdkDetector(getApplication()), new KnoxVersionDetector(getApplication()), this.bootstrap);
    }

    private com.google.inject.Module createRemoteControlModule(AgentConfiguration agentConfiguration) {
        return getRemoteControlSupplier().createRcModule(agentConfiguration.getRcConfiguration(), agentConfiguration.getApiConfiguration());
    }

    private ModuleAssembler findModuleAssembler(ApiConfiguration apiConfiguration) {
        // A new RecipeFinder is built from the registry on every call, grouping registered module
        // configurations by id before matching.
        RecipeFinder recipeFinder = RecipeFinder.create(getPluginRegistry().getRegisteredModules());
        return recipeFinder.findRecipeFor(apiConfiguration);
    }

    protected abstract RcModuleFactory getRemoteControlSupplier();

    protected abstract ModuleRegistry getPluginRegistry();

    protected abstract List<ModuleConfigurator> getBinderPlugins();
}
