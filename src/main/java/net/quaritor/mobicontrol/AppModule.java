/*
 * Guice module that wires the app's main object graph: it binds the Context-derived values and the
 * Handler and AgentVersion passed to its constructor as fixed instances, maps interfaces for
 * device info, storage, admin, enrollment and policy to their implementations, and collects the
 * signal converters into one injectable set. Most bindings are singletons, so each injector shares
 * one object per type; the hardware, storage, network and file system bindings are unscoped and
 * give a new object on each injection. One listener is created eagerly when the injector is built
 * rather than on first use.
 */
package net.quaritor.mobicontrol;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.admin.AdminNotificationManager;
import net.quaritor.mobicontrol.admin.DefaultAdministrationManager;
import net.quaritor.mobicontrol.admin.DefaultDeviceAdminHelper;
import net.quaritor.mobicontrol.admin.DeviceAdmin;
import net.quaritor.mobicontrol.admin.DeviceAdminAdapter;
import net.quaritor.mobicontrol.admin.DeviceAdminHelper;
import net.quaritor.mobicontrol.admin.DeviceAdminHelperProvider;
import net.quaritor.mobicontrol.admin.DeviceAdminPolicySetupEventListener;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.admin.InstallerAdminNotificationManager;
import net.quaritor.mobicontrol.agent.AgentQualifier;
import net.quaritor.mobicontrol.agent.AgentVersion;
import net.quaritor.mobicontrol.appcontrol.ApplicationListCollector;
import net.quaritor.mobicontrol.appcontrol.DeviceApplicationsListCollector;
import net.quaritor.mobicontrol.components.AppComponent;
import net.quaritor.mobicontrol.container.PolicyManager;
import net.quaritor.mobicontrol.container.PolicyManagerImpl;
import net.quaritor.mobicontrol.database.DatabaseHelper;
import net.quaritor.mobicontrol.database.DatabaseProvider;
import net.quaritor.mobicontrol.deviceinfo2.DefaultHardwareInfo;
import net.quaritor.mobicontrol.deviceinfo2.DefaultStorageInfo;
import net.quaritor.mobicontrol.deviceinfo2.DefaultTelephonyInfo;
import net.quaritor.mobicontrol.deviceinfo2.HardwareInfo;
import net.quaritor.mobicontrol.deviceinfo2.StorageInfo;
import net.quaritor.mobicontrol.deviceinfo2.TelephonyInfo;
import net.quaritor.mobicontrol.signal.CdmaSignalConverter;
import net.quaritor.mobicontrol.signal.GsmSignalConverter;
import net.quaritor.mobicontrol.signal.LteSignalConverter;
import net.quaritor.mobicontrol.signal.SignalConverter;
import net.quaritor.mobicontrol.signal.TdScdmaSignalConverter;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.network.DefaultNetworkInfo;
import net.quaritor.mobicontrol.network.NetworkChangeListener;
import net.quaritor.mobicontrol.network.NetworkInfo2;
import net.quaritor.mobicontrol.storage.DefaultFileSystem;
import net.quaritor.mobicontrol.storage.DeviceEnvironment;
import net.quaritor.mobicontrol.storage.FileSystem;
import net.quaritor.mobicontrol.storage.StoragePathProvider;
import net.quaritor.mobicontrol.ui.InstallerActivityControllerProvider;
import net.quaritor.mobicontrol.ui.enrollment.BaseEnrollmentActivityController;
import net.quaritor.mobicontrol.ui.enrollment.EnrollmentAuthenticationHelper;
import net.quaritor.mobicontrol.ui.enrollment.EnrollmentForm;

public class AppModule extends AbstractModule {

    private final Handler handler;
    private final Context context;
    private final AgentVersion retryPolicy;

    /**
     * The three values are only stored here; configure turns them into instance bindings, so every
     * injection point receives these exact objects.
     */
    public AppModule(final Context context, final Handler handler, final AgentVersion retryPolicy) {
        this.context = context;
        this.handler = handler;
        this.retryPolicy = retryPolicy;
    }

    @Override
    protected void configure() {
        bind(Handler.class).toInstance(handler);
        bind(AgentVersion.class).toInstance(retryPolicy);

        // The package name is read once when the module is configured; only String injections
        // carrying the AgentQualifier annotation get it, so plain String injections are unaffected
        // by this binding.
        bind(String.class).annotatedWith(AgentQualifier.class).toInstance(context.getPackageName());
        // Names the DeviceAdminAdapter component in this package; the Admin annotation keeps it
        // apart from any other ComponentName binding.
        bind(ComponentName.class).annotatedWith(Admin.class).toInstance(new ComponentName(context, DeviceAdminAdapter.class));
        bind(DatabaseProvider.class).to(DatabaseHelper.class).in(Singleton.class);

        // Multibinder gathers the four converters below into one Set<SignalConverter> that
        // consumers inject whole; each element is a singleton, and supporting another signal type
        // means adding one more addBinding line.
        Multibinder<SignalConverter> signalConverters = Multibinder.newSetBinder(binder(), SignalConverter.class);
        signalConverters.addBinding().to(LteSignalConverter.class).in(Singleton.class);
        signalConverters.addBinding().to(GsmSignalConverter.class).in(Singleton.class);
        signalConverters.addBinding().to(TdScdmaSignalConverter.class).in(Singleton.class);
        signalConverters.addBinding().to(CdmaSignalConverter.class).in(Singleton.class);

        // No scope here, so Guice builds a fresh DefaultHardwareInfo for every injection, unlike
        // the singleton TelephonyInfo below.
        bind(HardwareInfo.class).to(DefaultHardwareInfo.class);
        bind(StorageInfo.class).to(DefaultStorageInfo.class);
        bind(NetworkInfo2.class).to(DefaultNetworkInfo.class);
        bind(TelephonyInfo.class).to(DefaultTelephonyInfo.class).in(Singleton.class);

        bind(FileSystem.class).to(DefaultFileSystem.class);
        // An untargetted binding: Guice builds AppComponent itself through its injectable
        // constructor and keeps one instance.
        bind(AppComponent.class).in(Singleton.class);

        bind(EventJournal.class).in(Singleton.class);

        bind(DefaultDeviceAdminHelper.class).in(Singleton.class);
        // Guice calls the provider and caches its result under the singleton scope, so every
        // DeviceAdminHelper injection shares whatever that first call returned.
        bind(DeviceAdminHelper.class).toProvider(DeviceAdminHelperProvider.class).in(Singleton.class);

        bind(BroadcastReceiver.class).annotatedWith(Admin.class).to(DeviceAdmin.class).in(Singleton.class);
        bind(DeviceAdministrationManager.class).to(DefaultAdministrationManager.class).in(Singleton.class);
        bind(AdminNotificationManager.class).to(InstallerAdminNotificationManager.class).in(Singleton.class);
        // Opens the activation screen when the device admin pending action is applied.
        bind(DeviceAdminPolicySetupEventListener.class).asEagerSingleton();

        bind(DeviceEnvironment.class).to(StoragePathProvider.class).in(Singleton.class);
        bind(EnrollmentProgressController.class).in(Singleton.class);
        // The controller comes from InstallerActivityControllerProvider, and the singleton scope
        // means that provider runs once per injector.
        bind(BaseEnrollmentActivityController.class).toProvider(InstallerActivityControllerProvider.class).in(Singleton.class);
        bind(ApplicationListCollector.class).to(DeviceApplicationsListCollector.class).in(Singleton.class);
        bind(EnrollmentAuthenticationHelper.class).in(Singleton.class);
        bind(EnrollmentForm.class).in(Singleton.class);
        bind(PolicyManager.class).to(PolicyManagerImpl.class).in(Singleton.class);
        bind(NetworkChangeListener.class).in(Singleton.class);
    }
}
