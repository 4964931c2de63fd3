package net.quaritor.mobicontrol.featurecontrol;

import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import net.quaritor.mobicontrol.annotations.BinderModule;
import net.quaritor.mobicontrol.processing.FeatureNames;

/**
 * Binds the device features of one kind of device into one set, which {@link DeviceFeatureProcessor}
 * applies, rolls back and wipes; {@code apply DeviceFeature [wipe]} runs it from scripts.
 * Subclasses pick one implementation per setting key.
 */
public abstract class FeatureModule extends BinderModule {

    private Multibinder<Feature> featureBinder;

    @Override
    protected void configure() {
        // Must run before configureFeatures, because addFeature adds to this binder.
        featureBinder = Multibinder.newSetBinder(binder(), Feature.class);
        // Eager, so the processor is created when the injector is built rather than on first
        // injection.
        bind(DeviceFeatureProcessor.class).asEagerSingleton();
        getApplyCommandBinder().addBinding(FeatureNames.DEVICE_FEATURE).to(DeviceFeatureCommand.class);
        configureFeatures();
    }

    /**
     * Binds the features (and what they need) through {@link #addFeature(Class)}.
     */
    protected abstract void configureFeatures();

    /**
     * Adds a feature to the set; each feature exists once, so the receivers and observers it keeps
     * are the ones its rollback removes.
     */
    protected void addFeature(final Class<? extends Feature> featureClass) {
        bind(featureClass).in(Singleton.class);
        featureBinder.addBinding().to(featureClass);
    }
}
