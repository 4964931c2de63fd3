/*
 * Guice module that builds one EnterpriseDeviceManager from the given Context and binds it, plus
 * the exchange account, application and misc policies taken from it, as fixed instances. Its
 * annotations mark it for the SAMSUNG_MDM1 feature, the Samsung vendor, build 10 and the id
 * samsung-core. SamsungMdm1Module extends it and adds a restriction policy on top.
 */
package net.quaritor.mobicontrol;

import android.app.enterprise.ApplicationPolicy;
import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.ExchangeAccountPolicy;
import android.app.enterprise.MiscPolicy;
import android.content.Context;

import com.google.inject.AbstractModule;

import net.quaritor.mobicontrol.annotations.Bindings;
import net.quaritor.mobicontrol.annotations.Features;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.annotations.VersionInfo;
import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.mdmconfig.Vendor;
import net.quaritor.mobicontrol.util.Preconditions2;

@Features(features = KnownMdm.SAMSUNG_MDM1)
@VersionInfo(build = 10)
@Bindings(bindings = Vendor.SAMSUNG)
@Id(value = "samsung-core")
public class SamsungCoreModule extends AbstractModule {

    private final Context context;

    public SamsungCoreModule(Context context) {
        // A null Context is rejected here at construction, before configure can try to use it.
        Preconditions2.checkNotNull(context, "context parameter can't be null.");
        this.context = context;
    }

    @Override
    protected void configure() {
        // Created inside configure, so each run of configure makes a new manager. The three
        // policies below come from this same manager, and toInstance gives every injection of a
        // type that one object.
        final EnterpriseDeviceManager enterpriseDeviceManager = new EnterpriseDeviceManager(context);

        bind(EnterpriseDeviceManager.class).toInstance(enterpriseDeviceManager);
        bind(ExchangeAccountPolicy.class).toInstance(enterpriseDeviceManager.getExchangeAccountPolicy());
        bind(ApplicationPolicy.class).toInstance(enterpriseDeviceManager.getApplicationPolicy());
        bind(MiscPolicy.class).toInstance(enterpriseDeviceManager.getMiscPolicy());
    }
}
