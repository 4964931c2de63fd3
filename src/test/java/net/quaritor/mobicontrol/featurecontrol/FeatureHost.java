package net.quaritor.mobicontrol.featurecontrol;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import com.google.inject.Injector;
import java.util.concurrent.Callable;
import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.Launcher;
import net.quaritor.mobicontrol.admin.DeviceAdminAdapter;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.script.CommandExecutor;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptParser;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;
import org.robolectric.RuntimeEnvironment;

/** Test support for the feature, admin and device tests: the started program and its wiring. */
public final class FeatureHost {

    public final Application app = RuntimeEnvironment.getApplication();
    public final Launcher.Host host = new Launcher.Host(app);
    /**
     * Null until start(), so start() must come before get(), settings() or settle().
     */
    public Injector injector;

    /** Taps the icon and waits until the start has settled. */
    public FeatureHost start() throws InterruptedException {
        // Launch first: the injector is read only after the program has started.
        host.launch();
        injector = AgentHost.injector();
        host.runFor(0.5);
        return this;
    }

    public <T> T get(Class<T> type) {
        return injector.getInstance(type);
    }

    public SettingsStorage settings() {
        return get(SettingsStorage.class);
    }

    public void put(String section, String key, String value) {
        settings().putValue(SettingsKey.forNameAndKey(section, key), SettingsValue.fromString(value));
    }

    public void feature(String key, boolean on) {
        put("DeviceFeature", key, on ? "1" : "0");
    }

    public ComponentName admin() {
        // The admin component is the app's DeviceAdminAdapter receiver.
        return new ComponentName(app, DeviceAdminAdapter.class);
    }

    public DevicePolicyManager dpm() {
        return (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    /** The user accepts the device administrator: the system makes it active and tells the manifest's receiver. */
    public void enableAdmin() throws Exception {
        Launcher.Host.activateAdmin(app, admin());
        settle();
    }

    public void adminBroadcast(String action) throws Exception {
        // The broadcast is addressed to the admin component, so only that receiver gets it.
        app.sendBroadcast(new Intent(action).setComponent(admin()));
        settle();
    }

    /**
     * A null filter sends the topic alone.
     */
    public void send(String topic, String filter) throws Exception {
        get(MessageBus.class).sendMessage(filter == null ? Message2.create(topic) : Message2.create(topic, filter));
        settle();
    }

    public CommandResult script(String text) throws Exception {
        CommandResult result = get(CommandExecutor.class).execute(get(ScriptParser.class).parse(text), null);
        settle();
        return result;
    }

    public void settle() throws InterruptedException {
        AgentHost.settle(injector);
        // After the bus settles, the looper runs for 0.2 s so main-thread work posted by the bus
        // also runs.
        host.runFor(0.2);
    }

    /** Runs the looper and background work until the condition holds (pipeline tasks run on their own thread). */
    public boolean await(Callable<Boolean> condition) throws Exception {
        // Up to 50 settle rounds, about 10 s of looper time (50 × 0.2 s). One last check follows,
        // so the condition is read 51 times.
        for (int i = 0; i < 50; i++) {
            if (Boolean.TRUE.equals(condition.call())) {
                return true;
            }
            settle();
        }
        return Boolean.TRUE.equals(condition.call());
    }
}
