/*
 * Guice module that exposes the application Context and several Android system services for
 * injection. Each service is bound to a provider that asks the stored Context when called, so
 * lookups happen at injection time rather than when the module is configured.
 */
package net.quaritor.mobicontrol.core;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.inject.AbstractModule;
import com.google.inject.Provider;

import net.quaritor.mobicontrol.annotations.Id;

@Id("android")
public class AndroidModule
        extends AbstractModule {

    /**
     * The Context that every provider below queries; it is also bound as a fixed instance.
     */
    final Context context;

    public AndroidModule(final Context context) {
        this.context = context;
    }

    // -----------------------
    // AbstractModule Interface
    // -----------------------
    @Override
    protected void configure() {
        bind(Context.class).toInstance(context);

        // These bindings have no scope, so Guice calls get on each injection, and each injection
        // fetches the service from the Context again.
        bind(DevicePolicyManager.class).toProvider(new Provider<DevicePolicyManager>() {
            @Override
            public DevicePolicyManager get() {
                return (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            }
        });
        bind(AlarmManager.class).toProvider(new Provider<AlarmManager>() {
            @Override
            public AlarmManager get() {
                return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            }
        });
        // The package manager comes from the Context's own getter rather than getSystemService.
        bind(android.content.pm.PackageManager.class).toProvider(new Provider<android.content.pm.PackageManager>() {
            @Override
            public android.content.pm.PackageManager get() {
                return context.getPackageManager();
            }
        });
        bind(ActivityManager.class).toProvider(new Provider<ActivityManager>() {
            @Override
            public ActivityManager get() {
                return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            }
        });

        bind(NotificationManager.class).toProvider(new Provider<NotificationManager>() {
            @Override
            public NotificationManager get() {
                return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }
        });

        bind(LocalBroadcastManager.class).toProvider(new Provider<LocalBroadcastManager>() {
            @Override
            public LocalBroadcastManager get() {
                // Uses the support library's per-context accessor rather than getSystemService.
                return LocalBroadcastManager.getInstance(context);
            }
        });

    }

}
