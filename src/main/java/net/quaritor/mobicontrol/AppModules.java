/*
 * Builds the application's module registry: one static method creates a ModuleRegistry backed by a
 * new ConfigurationReader and hands it the Class object of every Guice module the app can use, in
 * one fixed sequence of register calls. No module is instantiated here, and nothing here decides
 * which modules apply to a device. Several entries are alternatives for the same area (generic,
 * vendor-specific or tied to an MDM level), and telling them apart is left to the registry and to
 * annotations such as the @Features, @Bindings, @VersionInfo and @Id seen on the Samsung core
 * modules. A module class missing from this list is not passed to this registry.
 */
package net.quaritor.mobicontrol;

import net.quaritor.comm.inject.CommGeneralRequestModule;
import net.quaritor.mobicontrol.admin.Plus22AdminModule;
import net.quaritor.mobicontrol.admin.Plus30AdminModule;
import net.quaritor.mobicontrol.admin.SamsungMdmAdminModule;
import net.quaritor.mobicontrol.agent.AgentModule;
import net.quaritor.mobicontrol.annotations.ConfigurationReader;
import net.quaritor.mobicontrol.annotations.ModuleRegistry;
import net.quaritor.mobicontrol.appcontrol.DefaultApplicationContainerModule;
import net.quaritor.mobicontrol.appcontrol.EnterpriseAppManagerModule;
import net.quaritor.mobicontrol.appcontrol.GenericAppManagerModule;
import net.quaritor.mobicontrol.appcontrol.LgAppManagerModule;
import net.quaritor.mobicontrol.appcontrol.SamsungAppManagerModule;
import net.quaritor.mobicontrol.appcontrol.SamsungMdm4AppManagerModule;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.ManualBlacklistModule;
import net.quaritor.mobicontrol.auth.EnterprisePasswordPolicyModule;
import net.quaritor.mobicontrol.auth.PasswordPolicyModule;
import net.quaritor.mobicontrol.auth.SamsungMdm1PasswordPolicyModule;
import net.quaritor.mobicontrol.auth.SamsungMdm21PasswordPolicyModule;
import net.quaritor.mobicontrol.auth.SamsungMdm4PasswordPolicyModule;
import net.quaritor.mobicontrol.core.AndroidModule;
import net.quaritor.mobicontrol.database.StorageModule;
import net.quaritor.mobicontrol.database.UpgradeModule;
import net.quaritor.mobicontrol.device.GenericDeviceCommandModule;
import net.quaritor.mobicontrol.device.LgDeviceCommandModule;
import net.quaritor.mobicontrol.device.LockscreenModule;
import net.quaritor.mobicontrol.device.SamsungMdm1DeviceCommandModule;
import net.quaritor.mobicontrol.device.SamsungMdm2DeviceCommandModule;
import net.quaritor.mobicontrol.dialog.DialogModule;
import net.quaritor.mobicontrol.executor.ExecutorModule;
import net.quaritor.mobicontrol.featurecontrol.Enterprise22FeatureModule;
import net.quaritor.mobicontrol.featurecontrol.Enterprise30FeatureModule;
import net.quaritor.mobicontrol.featurecontrol.Enterprise40FeatureModule;
import net.quaritor.mobicontrol.featurecontrol.GenericFeatureModule;
import net.quaritor.mobicontrol.featurecontrol.LgFeatureModule;
import net.quaritor.mobicontrol.featurecontrol.SamsungMdm1FeatureModule;
import net.quaritor.mobicontrol.featurecontrol.SamsungMdm2FeatureModule;
import net.quaritor.mobicontrol.featurecontrol.SamsungMdm3FeatureModule;
import net.quaritor.mobicontrol.featurecontrol.SamsungMdm4FeatureModule;
import net.quaritor.mobicontrol.geofence.GeofenceModule;
import net.quaritor.mobicontrol.installer.InstallerRemoveModule;
import net.quaritor.mobicontrol.collector.DataCollectionModule;
import net.quaritor.mobicontrol.collector.SamsungDataCollectionModule;
import net.quaritor.mobicontrol.contentmgmt.ContentManagementModule;
import net.quaritor.mobicontrol.wifi.WifiModule;
import net.quaritor.mobicontrol.wifi.SamsungWifiModule;
import net.quaritor.mobicontrol.wifi.UrovoWifiModule;
import net.quaritor.mobicontrol.wifi.LgWifiModule;
import net.quaritor.mobicontrol.vpn.SamsungVpnModule;
import net.quaritor.mobicontrol.vpn.LgVpnModule;
import net.quaritor.mobicontrol.apn.ApnModule;
import net.quaritor.mobicontrol.certificate.CertificateModule;
import net.quaritor.mobicontrol.certificate.SamsungCertificateModule;
import net.quaritor.mobicontrol.certificate.LgCertificateModule;
import net.quaritor.mobicontrol.encryption.GenericEncryptionModule;
import net.quaritor.mobicontrol.encryption.SamsungMdm1EncryptionModule;
import net.quaritor.mobicontrol.encryption.SamsungMdm3EncryptionModule;
import net.quaritor.mobicontrol.encryption.LgEncryptionModule;
import net.quaritor.mobicontrol.firewall.SamsungFirewallModule;
import net.quaritor.mobicontrol.mdmconfig.MdmConfigModule;
import net.quaritor.mobicontrol.mdmconfig.SamsungMdmConfigModule;
import net.quaritor.mobicontrol.mdmconfig.LgMdmConfigModule;
import net.quaritor.mobicontrol.browser.BrowserApplyModule;
import net.quaritor.mobicontrol.browser.DeviceBrowserModule;
import net.quaritor.mobicontrol.browser.Mdm401BrowserModule;
import net.quaritor.mobicontrol.webbookmark.WebBookmarkModule;
import net.quaritor.mobicontrol.webclip.WebClipModule;
import net.quaritor.mobicontrol.sdcard.SdCardModule;
import net.quaritor.mobicontrol.timesync.TimeSyncModule;
import net.quaritor.mobicontrol.timesync.SamsungTimeSyncModule;
import net.quaritor.mobicontrol.outofcontact.OutOfContactModule;
import net.quaritor.mobicontrol.alert.AlertModule;
import net.quaritor.mobicontrol.email.EmailModule;
import net.quaritor.mobicontrol.email.SamsungEmailModule;
import net.quaritor.mobicontrol.email.SamsungExtendedEmailModule;
import net.quaritor.mobicontrol.email.LgEmailModule;
import net.quaritor.mobicontrol.email.popimap.SamsungEmailAddon;
import net.quaritor.mobicontrol.email.popimap.SamsungMdm3EmailAddonModule;
import net.quaritor.mobicontrol.email.popimap.SamsungMdm4EmailAddonModule;
import net.quaritor.mobicontrol.lockdown.LockdownModule;
import net.quaritor.mobicontrol.lockdown.EnterpriseLockdownModule;
import net.quaritor.mobicontrol.lockdown.SamsungLockdownModule;
import net.quaritor.mobicontrol.lockdown.SamsungMdm3LockdownModule;
import net.quaritor.mobicontrol.lockdown.SamsungMdm4LockdownModule;
import net.quaritor.mobicontrol.lockdown.AcerLockdownModule;
import net.quaritor.mobicontrol.lockdown.LgLockdownModule;
import net.quaritor.mobicontrol.tnc.TcModule;
import net.quaritor.mobicontrol.license.SamsungElmCompatibilityModule;
import net.quaritor.mobicontrol.location.LocationModule;
import net.quaritor.mobicontrol.logging.MdmLogModule;
import net.quaritor.mobicontrol.messagebus.MessageBusModule;
import net.quaritor.mobicontrol.multiuser.JbMultiUserModule;
import net.quaritor.mobicontrol.multiuser.SingleUserModule;
import net.quaritor.mobicontrol.network.NetworkModule;
import net.quaritor.mobicontrol.packager.LockingPackagerModule;
import net.quaritor.mobicontrol.packager.PackagerModule;
import net.quaritor.mobicontrol.pendingaction.PendingActionModule;
import net.quaritor.mobicontrol.phone.CallPolicyModule;
import net.quaritor.mobicontrol.phone.SamsungMdmV2PhoneRestrictionsModule;
import net.quaritor.mobicontrol.phone.SamsungMdmV4SimLockModule;
import net.quaritor.mobicontrol.pipeline.PipelineModule;
import net.quaritor.mobicontrol.script.DownloadManagerModule;
import net.quaritor.mobicontrol.script.ScriptCommandModule;
import net.quaritor.mobicontrol.servicecontroller.ServiceControllerModule;
import net.quaritor.mobicontrol.settings.SettingsModule;
import net.quaritor.mobicontrol.shield.ShieldModule;
import net.quaritor.mobicontrol.snapshot2.ScheduleModule;
import net.quaritor.mobicontrol.snapshot2.SnapshotModule;
import net.quaritor.mobicontrol.ui.InstallerMacroModule;
import net.quaritor.mobicontrol.ui.UiModule;
import net.quaritor.ssl.InstallerSslModule;

/**
 * Central list of the guice modules available to the application.
 *
 */
public final class AppModules {

    /**
     * Private and empty, so the class has no instances and is used only through the static
     * createModuleRegistry.
     */
    private AppModules() {}

    /**
     * Registers the available modules
     *
     * @return ModuleRegistry
     */
    @SuppressWarnings("unchecked")
    public static ModuleRegistry createModuleRegistry() {
        // Each call builds a fresh registry with its own ConfigurationReader, so two calls yield
        // two independent registries holding the same classes. Because only classes are
        // registered, constructors such as SamsungCoreModule's, which rejects a null Context, are
        // not run by this method; whatever builds modules from the registry has to supply that
        // Context.
        final ModuleRegistry moduleRegistry = new ModuleRegistry(new ConfigurationReader());
        moduleRegistry.register(AndroidModule.class);
        moduleRegistry.register(CommGeneralRequestModule.class);
        moduleRegistry.register(UpgradeModule.class);
        moduleRegistry.register(DefaultApplicationContainerModule.class);
        // SingleUserModule here and JbMultiUserModule further down both come from the multiuser
        // package; both are registered unconditionally, so the choice between them is not made in
        // this list.
        moduleRegistry.register(SingleUserModule.class);
        moduleRegistry.register(DialogModule.class);
        moduleRegistry.register(EnterpriseAppManagerModule.class);
        moduleRegistry.register(ExecutorModule.class);
        moduleRegistry.register(GenericAppManagerModule.class);
        // CommunicationModule has no import because it lives in this same package,
        // net.quaritor.mobicontrol; LgMdmModule below resolves the same way.
        moduleRegistry.register(CommunicationModule.class);
        moduleRegistry.register(InstallerMacroModule.class);
        moduleRegistry.register(AgentModule.class);
        moduleRegistry.register(StorageModule.class);
        moduleRegistry.register(ScheduleModule.class);
        moduleRegistry.register(SnapshotModule.class);
        moduleRegistry.register(InstallerSslModule.class);
        moduleRegistry.register(LgAppManagerModule.class);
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
        // Among these, SamsungMdm1Module extends SamsungCoreModule, SamsungMdm3Module extends
        // SamsungMdm2Module and SamsungMdm4Module extends SamsungMdm3Module, while
        // SamsungMdm2Module extends AbstractModule directly. A deeper class's configure therefore
        // already makes every binding its parents make, and adds its own on top.
        moduleRegistry.register(SamsungMdm1Module.class);
        moduleRegistry.register(SamsungMdm2Module.class);
        moduleRegistry.register(SamsungMdm3Module.class);
        moduleRegistry.register(SamsungMdm4Module.class);
        moduleRegistry.register(MdmLogModule.class);
        moduleRegistry.register(SamsungMdm4AppManagerModule.class);
        moduleRegistry.register(SamsungElmCompatibilityModule.class);
        moduleRegistry.register(ServiceControllerModule.class);
        moduleRegistry.register(SettingsModule.class);
        moduleRegistry.register(ScriptCommandModule.class);
        moduleRegistry.register(DownloadManagerModule.class);
        // PackagerModule and LockingPackagerModule are both listed; nothing in this method keeps
        // one from being registered when the other is.
        moduleRegistry.register(PackagerModule.class);
        moduleRegistry.register(LockingPackagerModule.class);
        moduleRegistry.register(PendingActionModule.class);
        moduleRegistry.register(UiModule.class);
        moduleRegistry.register(InstallerRemoveModule.class);
        // Lockdown runs from the generic LockdownModule through Enterprise, three Samsung
        // variants, Acer and LG. As with the groups below, every variant is registered without any
        // device check in this method.
        moduleRegistry.register(LockdownModule.class);
        moduleRegistry.register(EnterpriseLockdownModule.class);
        moduleRegistry.register(SamsungLockdownModule.class);
        moduleRegistry.register(SamsungMdm3LockdownModule.class);
        moduleRegistry.register(SamsungMdm4LockdownModule.class);
        moduleRegistry.register(AcerLockdownModule.class);
        moduleRegistry.register(LgLockdownModule.class);
        moduleRegistry.register(TcModule.class);
        moduleRegistry.register(ShieldModule.class);
        moduleRegistry.register(DataCollectionModule.class);
        moduleRegistry.register(SamsungDataCollectionModule.class);
        moduleRegistry.register(ContentManagementModule.class);
        // Wi-Fi has a generic module plus Samsung, Urovo and LG variants; VPN, just after, has
        // only Samsung and LG entries and no generic one in this list.
        moduleRegistry.register(WifiModule.class);
        moduleRegistry.register(SamsungWifiModule.class);
        moduleRegistry.register(UrovoWifiModule.class);
        moduleRegistry.register(LgWifiModule.class);
        moduleRegistry.register(SamsungVpnModule.class);
        moduleRegistry.register(LgVpnModule.class);
        moduleRegistry.register(ApnModule.class);
        // Certificate and encryption follow the same shape: the generic module first, then Samsung
        // (for encryption split into MDM1 and MDM3 variants), then LG.
        moduleRegistry.register(CertificateModule.class);
        moduleRegistry.register(SamsungCertificateModule.class);
        moduleRegistry.register(LgCertificateModule.class);
        moduleRegistry.register(GenericEncryptionModule.class);
        moduleRegistry.register(SamsungMdm1EncryptionModule.class);
        moduleRegistry.register(SamsungMdm3EncryptionModule.class);
        moduleRegistry.register(LgEncryptionModule.class);
        // SamsungFirewallModule is the only firewall entry, and it is followed by MDM config as
        // generic, Samsung and LG modules.
        moduleRegistry.register(SamsungFirewallModule.class);
        moduleRegistry.register(MdmConfigModule.class);
        moduleRegistry.register(SamsungMdmConfigModule.class);
        moduleRegistry.register(LgMdmConfigModule.class);
        // Three browser modules are listed; only Mdm401BrowserModule names an MDM level in its
        // class name.
        moduleRegistry.register(BrowserApplyModule.class);
        moduleRegistry.register(DeviceBrowserModule.class);
        moduleRegistry.register(Mdm401BrowserModule.class);
        moduleRegistry.register(WebBookmarkModule.class);
        moduleRegistry.register(WebClipModule.class);
        moduleRegistry.register(SdCardModule.class);
        // Time sync has a generic module and a Samsung variant.
        moduleRegistry.register(TimeSyncModule.class);
        moduleRegistry.register(SamsungTimeSyncModule.class);
        moduleRegistry.register(OutOfContactModule.class);
        moduleRegistry.register(AlertModule.class);
        // Email starts with the generic EmailModule and its Samsung, Samsung extended and LG
        // variants, then the popimap classes: SamsungEmailAddon next to its MDM3 and MDM4 modules.
        moduleRegistry.register(EmailModule.class);
        moduleRegistry.register(SamsungEmailModule.class);
        moduleRegistry.register(SamsungExtendedEmailModule.class);
        moduleRegistry.register(LgEmailModule.class);
        moduleRegistry.register(SamsungEmailAddon.class);
        moduleRegistry.register(SamsungMdm3EmailAddonModule.class);
        moduleRegistry.register(SamsungMdm4EmailAddonModule.class);
        // Feature control has the widest spread, nine classes: the generic module, Enterprise22,
        // Enterprise30 and Enterprise40, Samsung MDM1 to MDM4, and LG.
        moduleRegistry.register(GenericFeatureModule.class);
        moduleRegistry.register(Enterprise22FeatureModule.class);
        moduleRegistry.register(Enterprise30FeatureModule.class);
        moduleRegistry.register(Enterprise40FeatureModule.class);
        moduleRegistry.register(SamsungMdm1FeatureModule.class);
        moduleRegistry.register(SamsungMdm2FeatureModule.class);
        moduleRegistry.register(SamsungMdm3FeatureModule.class);
        moduleRegistry.register(SamsungMdm4FeatureModule.class);
        moduleRegistry.register(LgFeatureModule.class);
        // Device commands come as generic, Samsung MDM1, Samsung MDM2 and LG variants, with
        // LockscreenModule from the same package after them.
        moduleRegistry.register(GenericDeviceCommandModule.class);
        moduleRegistry.register(SamsungMdm1DeviceCommandModule.class);
        moduleRegistry.register(SamsungMdm2DeviceCommandModule.class);
        moduleRegistry.register(LgDeviceCommandModule.class);
        moduleRegistry.register(LockscreenModule.class);
        // Admin has Plus22, Plus30 and Samsung MDM modules and no generic one in this list.
        moduleRegistry.register(Plus22AdminModule.class);
        moduleRegistry.register(Plus30AdminModule.class);
        moduleRegistry.register(SamsungMdmAdminModule.class);
        // Password policy has five classes: generic, Enterprise, and Samsung MDM1, MDM21 and MDM4,
        // with no MDM2- or MDM3-named entry.
        moduleRegistry.register(PasswordPolicyModule.class);
        moduleRegistry.register(EnterprisePasswordPolicyModule.class);
        moduleRegistry.register(SamsungMdm1PasswordPolicyModule.class);
        moduleRegistry.register(SamsungMdm21PasswordPolicyModule.class);
        moduleRegistry.register(SamsungMdm4PasswordPolicyModule.class);
        moduleRegistry.register(LocationModule.class);
        moduleRegistry.register(GeofenceModule.class);
        // Phone has the generic CallPolicyModule plus two Samsung additions, the V2 phone
        // restrictions and the V4 SIM lock.
        moduleRegistry.register(CallPolicyModule.class);
        moduleRegistry.register(SamsungMdmV2PhoneRestrictionsModule.class);
        moduleRegistry.register(SamsungMdmV4SimLockModule.class);
        // The caller gets the registry with every class above registered; this class keeps no
        // reference to it.
        return moduleRegistry;
    }

}
