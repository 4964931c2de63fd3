/*
 * Extends SamsungCoreModule: configure runs the parent first, so its four bindings exist, then
 * adds a RestrictionPolicy binding. It carries the same SAMSUNG_MDM1 feature and id as its parent
 * and differs by declaring minor version 11.
 */
package net.quaritor.mobicontrol;

import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.RestrictionPolicy;
import android.content.Context;

import net.quaritor.mobicontrol.annotations.Bindings;
import net.quaritor.mobicontrol.annotations.Features;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.annotations.VersionInfo;
import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.mdmconfig.Vendor;

import org.jetbrains.annotations.NotNull;

/**
 * MDM1 bindings.
 */
@Features(features = KnownMdm.SAMSUNG_MDM1)
@VersionInfo(minor = 11)
@Bindings(bindings = Vendor.SAMSUNG)
@Id(value = "samsung-core")
public class SamsungMdm1Module extends SamsungCoreModule {

    private final Context context;

    public SamsungMdm1Module(@NotNull Context context) {
        super(context);
        // Keeps its own copy of the context because the superclass field is private.
        this.context = context;
    }

    @Override
    protected void configure() {
        super.configure();
        // RestrictionPolicy is read from a second EnterpriseDeviceManager built from the same
        // context, not from the instance the superclass bound. A type the parent already binds
        // must not be bound again here, since Guice rejects a second binding of one key.
        final EnterpriseDeviceManager enterpriseDeviceManager = new EnterpriseDeviceManager(context);
        bind(RestrictionPolicy.class).toInstance(enterpriseDeviceManager.getRestrictionPolicy());
    }
}
