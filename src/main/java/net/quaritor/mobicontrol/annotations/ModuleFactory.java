/*
 * Creates a Guice module instance for one ModuleConfiguration by reflection and renders a readable
 * summary of that configuration. createModule prefers a public no-argument constructor of the
 * module class. Otherwise it passes the Android Context to a public constructor that takes one,
 * and reflective failures surface as IllegalStateException.
 */
package net.quaritor.mobicontrol.annotations;

import android.content.Context;

import com.google.inject.AbstractModule;

import net.quaritor.mobicontrol.mdmconfig.Vendor;
import net.quaritor.mobicontrol.util.Preconditions2;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Set;

/**
 * Constructs a module instance from its module configuration.
 */
public class ModuleFactory {

    private final ModuleConfiguration configuration;

    public ModuleFactory(final ModuleConfiguration moduleConfiguration) {
        Preconditions2.checkNotNull(moduleConfiguration, "moduleConfiguration parameter can't be null.");
        this.configuration = moduleConfiguration;
    }

    public AbstractModule createModule(final Context context) {
        // The context is checked even when the no-argument constructor is used and never receives
        // it.
        Preconditions2.checkNotNull(context, "context parameter can't be null.");

        return instantiate(context);
    }

    /**
     * Lists the module class, vendors, MDMs, both platform bounds and the signature flag, one per
     * line; signatures and the vendor-or-signature flag are not included.
     */
    public String describe() {
        StringBuilder descriptionBuilder = new StringBuilder();
        descriptionBuilder.append("Module: ").append(configuration.getModuleClass()).append('\n');
        descriptionBuilder.append("CompatibleVendor flavour: ").append(getVendorDescription(configuration.getVendors())).append('\n');
        descriptionBuilder.append("MDM flavours: ").append(configuration.getMdms()).append('\n');
        descriptionBuilder.append("CompatiblePlatform MAX version flavour: ").append(getVersionDescription(configuration.getMaxPlatform())).append('\n');
        descriptionBuilder.append("CompatiblePlatform MIN version flavour: ").append(getVersionDescription(configuration.getMinPlatform())).append('\n');
        descriptionBuilder.append("Signature flavour: ").append(configuration.isSignatureRequired()).append('\n');

        return descriptionBuilder.toString();
    }

    private AbstractModule instantiate(final Context context) {
        try {
            AbstractModule instance;

            // getConstructor finds only public constructors, so a module class whose constructors
            // are all non-public cannot be created here.
            Constructor<? extends AbstractModule> constructor = findConstructor();
            if (constructor != null) {
                instance = constructor.newInstance();
            } else {
                constructor = findConstructor(Context.class);
                // When neither constructor shape exists, creation fails here with the module class
                // named in the message.
                Preconditions2.checkArgument(constructor != null, "Failed to find suitable constructor for " + configuration.getModuleClass());
                instance = constructor.newInstance(context);
            }

            return instance;
        } catch (InstantiationException e) {
            // All three reflective failures are wrapped the same way and keep the original as the
            // cause; an exception thrown inside the module's constructor arrives as
            // InvocationTargetException.
            throw new IllegalStateException("Failed to instantiate "+configuration.getModuleClass(), e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Failed to instantiate "+configuration.getModuleClass(), e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Failed to instantiate "+configuration.getModuleClass(), e);
        }
    }

    private Constructor<? extends AbstractModule> findConstructor(final Class<?>... parameterTypes) {
        try {
            return configuration.getModuleClass().getConstructor(parameterTypes);
        } catch (NoSuchMethodException e) {
            // null tells instantiate to try the next constructor shape.
            return null;
        }
    }

    private static Object getVersionDescription(final int maxPlatform) {
        // 0 prints as ANY because 0 switches the bound off; the same helper serves the minimum
        // too.
        return maxPlatform == 0 ? "ANY" : (Object) Integer.valueOf(maxPlatform);
    }

    private static Object getVendorDescription(final Set<Vendor> vendors) {
        // Only a null set prints as ANY. An empty set, which ConfigurationReader yields without
        // @Bindings, prints as its contents.
        return vendors == null ? "ANY" : (Object) vendors;
    }
}
