/*
 * Guice module for the Samsung MDM2 and MDM21 features that takes the EnterpriseDeviceManager from
 * the system service enterprise_policy. It binds that manager and eleven policy objects obtained
 * from it, as fixed instances, then calls configureDateTimePolicy. SamsungMdm3Module overrides
 * that hook to add bindings, and SamsungMdm4Module extends the chain further, reading the context
 * through getContext.
 */
package net.quaritor.mobicontrol;

import android.app.enterprise.ApplicationPolicy;
import android.app.enterprise.BluetoothPolicy;
import android.app.enterprise.BrowserPolicy;
import android.app.enterprise.DateTimePolicy;
import android.app.enterprise.DeviceInventory;
import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.ExchangeAccountPolicy;
import android.app.enterprise.FirewallPolicy;
import android.app.enterprise.LocationPolicy;
import android.app.enterprise.MiscPolicy;
import android.app.enterprise.PasswordPolicy;
import android.app.enterprise.RestrictionPolicy;
import android.app.enterprise.SecurityPolicy;
import android.content.Context;

import com.google.inject.AbstractModule;

import net.quaritor.mobicontrol.annotations.Bindings;
import net.quaritor.mobicontrol.annotations.Features;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.mdmconfig.Vendor;

import org.jetbrains.annotations.NotNull;

@Features(features = {KnownMdm.SAMSUNG_MDM2, KnownMdm.SAMSUNG_MDM21})
@Bindings(bindings = Vendor.SAMSUNG)
@Id(value = "samsung-core")
public class SamsungMdm2Module extends AbstractModule {

    private final Context context;

    public SamsungMdm2Module(@NotNull Context context) {
        this.context = context;
    }

    @Override
    protected void configure() {
        // If the platform has no service by that name, getSystemService returns null and the first
        // bind below throws NullPointerException. A service of another type fails the cast with
        // ClassCastException.
        final EnterpriseDeviceManager enterpriseDeviceManager = (EnterpriseDeviceManager) context.getSystemService("enterprise_policy");

        bind(ApplicationPolicy.class).toInstance(enterpriseDeviceManager.getApplicationPolicy());
        bind(EnterpriseDeviceManager.class).toInstance(enterpriseDeviceManager);
        bind(RestrictionPolicy.class).toInstance(enterpriseDeviceManager.getRestrictionPolicy());
        bind(SecurityPolicy.class).toInstance(enterpriseDeviceManager.getSecurityPolicy());
        bind(PasswordPolicy.class).toInstance(enterpriseDeviceManager.getPasswordPolicy());
        bind(LocationPolicy.class).toInstance(enterpriseDeviceManager.getLocationPolicy());
        bind(BluetoothPolicy.class).toInstance(enterpriseDeviceManager.getBluetoothPolicy());
        bind(DeviceInventory.class).toInstance(enterpriseDeviceManager.getDeviceInventory());
        bind(FirewallPolicy.class).toInstance(enterpriseDeviceManager.getFirewallPolicy());
        bind(ExchangeAccountPolicy.class).toInstance(enterpriseDeviceManager.getExchangeAccountPolicy());
        bind(MiscPolicy.class).toInstance(enterpriseDeviceManager.getMiscPolicy());
        bind(BrowserPolicy.class).toInstance(enterpriseDeviceManager.getBrowserPolicy());

        // Called last, so a subclass adds its date-time bindings without repeating the twelve
        // above. An override that does not bind DateTimePolicy itself leaves it unbound.
        configureDateTimePolicy(enterpriseDeviceManager);
    }

    protected void configureDateTimePolicy(EnterpriseDeviceManager enterpriseDeviceManager) {
        bind(DateTimePolicy.class).toInstance(enterpriseDeviceManager.getDateTimePolicy());
    }

    // The context field is private, so subclasses such as SamsungMdm4Module read it through this
    // getter.
    public Context getContext() {
        return context;
    }
}
