package net.quaritor.mobicontrol.lockdown;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Map;

import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.admin.DeviceAdminAdapter;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommands;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;
import net.quaritor.mobicontrol.storage.DeviceEnvironment;

/** Test support for the lockdown tests: settings as the server writes them, the template file, script commands. */
public final class KioskSupport {

    private KioskSupport() {}

    /** An enrolled device: the setup file a user copies to the SD card before the first start. */
    public static void enrolledDevice() throws IOException {
        File dir = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS);
        // Creates Downloads on a fresh test file system. Tests call this before host.launch(),
        // since the start reads the file.
        dir.mkdirs();
        try (Writer out = new FileWriter(new File(dir, "setup.ini"))) {
            // SiteName=Harbour is the heading the kiosk page is expected to show.
            out.write("[Connection]\nDeploySvr1=127.0.0.1:1\n[Info]\nSiteName=Harbour\n[Device]\nDeviceClass=Phones\nDeviceName=Device1\n");
        }
    }

    /** The user activates the agent's device admin: the system records it and tells the agent's receiver. */
    public static void activateAdmin(Context context, Injector injector) {
        net.quaritor.mobicontrol.Launcher.Host.activateAdmin(context, new ComponentName(context, DeviceAdminAdapter.class));
        // Idling the main looper delivers the admin broadcast before the bus is settled.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        AgentHost.settle(injector);
    }

    /** An app installed on the device with one activity for the given category, the default for it (a HOME app: the default launcher). */
    public static ComponentName installApp(Context context, String pkg, String activity, String category) {
        ComponentName component = new ComponentName(pkg, activity);
        org.robolectric.shadows.ShadowPackageManager pm = org.robolectric.Shadows.shadowOf(context.getPackageManager());
        // addActivityIfNotPresent lets the same app be installed twice without failing.
        pm.addActivityIfNotPresent(component);
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(category);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.setPriority(1); // resolves first: the device's default for its category
        pm.addIntentFilterForActivity(component, filter);
        return component;
    }

    /** Writes "key=value" pairs into a settings section. */
    public static void section(Injector injector, String name, String... pairs) {
        SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        for (String pair : pairs) {
            // Splits at the first '=', so a value may itself contain '='. A pair with no '=' gives
            // -1, and substring throws.
            int eq = pair.indexOf('=');
            settings.putValue(SettingsKey.forNameAndKey(name, pair.substring(0, eq)),
                    SettingsValue.fromString(pair.substring(eq + 1)));
        }
    }

    public static String value(Injector injector, String section, String key) {
        // Null when the key holds no string value.
        return injector.getInstance(SettingsStorage.class).getValue(SettingsKey.forNameAndKey(section, key)).getString().orNull();
    }

    /** Places a template file in the agent's data folder, as the server pushes it. */
    public static File template(Injector injector, String name, String html) throws IOException {
        // The data directory is concatenated, not joined, so it must already end with a separator.
        File file = new File(injector.getInstance(DeviceEnvironment.class).getDataDirectory() + name);
        file.getParentFile().mkdirs();
        try (Writer out = new FileWriter(file)) {
            out.write(html);
        }
        return file;
    }

    /** Runs one script command through the bound command map, then lets the bus deliver. */
    public static CommandResult script(Injector injector, String line) throws Exception {
        Map<String, Command> commands = injector.getInstance(
                Key.get(new TypeLiteral<Map<String, Command>>() {}, ScriptCommands.class));
        // Trims, then splits on runs of whitespace. "notify kiosk on" runs notify with the
        // arguments kiosk and on.
        String[] words = line.trim().split("\\s+");
        Command command = commands.get(words[0]);
        // An unknown name throws rather than returning a failure, so a misspelt command fails the
        // test at once.
        if (command == null) {
            throw new IllegalArgumentException("no script command " + words[0]);
        }
        String[] args = new String[words.length - 1];
        System.arraycopy(words, 1, args, 0, args.length);
        CommandResult result = command.execute(args);
        // Lets the messages the command sent be delivered before the caller checks the result.
        AgentHost.settle(injector);
        return result;
    }
}
