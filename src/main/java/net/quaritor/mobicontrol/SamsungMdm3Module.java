/*
 * Guice module for the Samsung MDM3 feature: inherits every SamsungMdm2Module binding and, through
 * its configureDateTimePolicy override, binds EmailPolicy as well.
 */
package net.quaritor.mobicontrol;

import android.app.enterprise.DateTimePolicy;
import android.app.enterprise.EmailPolicy;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.Context;

import net.quaritor.mobicontrol.annotations.Features;
import net.quaritor.mobicontrol.annotations.Bindings;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.mdmconfig.Vendor;

import org.jetbrains.annotations.NotNull;

@Features(features = KnownMdm.SAMSUNG_MDM3)
@Bindings(bindings = Vendor.SAMSUNG)
@Id(value = "samsung-core")
public class SamsungMdm3Module extends SamsungMdm2Module {
    public SamsungMdm3Module(@NotNull Context context) {
        super(context);
    }

    @Override
    protected void configureDateTimePolicy(EnterpriseDeviceManager enterpriseDeviceManager) {
        // The override replaces the parent's hook rather than calling it, so it binds
        // DateTimePolicy again itself; dropping this line would leave DateTimePolicy unbound.
        bind(DateTimePolicy.class).toInstance(enterpriseDeviceManager.getDateTimePolicy());
        bind(EmailPolicy.class).toInstance(enterpriseDeviceManager.getEmailPolicy());
    }
}
