package net.quaritor.mobicontrol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.security.KeyChain;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.quaritor.mobicontrol.appcontrol.HostPackageSystem;
import net.quaritor.mobicontrol.remotecontrol.HostActivityManager;
import net.quaritor.mobicontrol.sdcard.VolumeCommandsTest;
import net.quaritor.mobicontrol.settingscontrol.WatchSettingsCommandTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * The host's part of a start, under Robolectric: the manifest's Application is created (by Robolectric), a given
 * setup.ini is placed in the SD card's Download folder first (as a user would copy it), the LAUNCHER activity is
 * opened as a tap on the icon would, and the main looper, started services and activities and due alarms are run
 * while user actions are read from a file or standard input. The start command's device also gives what a device and
 * the system do (free space, a battery, the market app, the package installer, per-process memory, the settings
 * provider, the volume daemon, the device administrator's activation). Run through ./start (see README).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Launcher.HostApplication.class,
        shadows = {net.quaritor.mobicontrol.ui.RealTabHost.class, net.quaritor.mobicontrol.ui.RealTabHost.Spec.class,
                HostPackageSystem.Session.class, HostPackageSystem.PackageManager.class, HostActivityManager.class,
                Launcher.HostDevicePolicyManager.class, Launcher.HostWifiManager.class, Launcher.HostWebView.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    /** The manifest's Application; the host copies the given setup file to the SD card before the app starts. */
    public static class HostApplication extends InstallerApplication {
        @Override
        public void onCreate() {
            // Logs go to standard output only under the start command, where launcher.actions is
            // set.
            if (System.getProperty("launcher.actions") != null) {
                ShadowLog.stream = System.out; // the start command prints the app's log
            }
            // The reset and the device come before super.onCreate, so the app builds a fresh
            // injector and already finds setup.ini, storage and the battery at its start.
            AgentHost.reset();
            Host.prepareDevice(this);
            super.onCreate();
        }
    }

    /** The platform's device policy manager: an admin activated without asking is active and told so. */
    @Implements(DevicePolicyManager.class)
    public static class HostDevicePolicyManager extends ShadowDevicePolicyManager {
        @Implementation
        protected void setActiveAdmin(ComponentName admin, boolean refreshing) {
            // The refreshing flag is ignored: the admin is always made active and told through
            // ACTION_DEVICE_ADMIN_ENABLED.
            Host.activateAdmin(RuntimeEnvironment.getApplication(), admin);
        }
    }

    /** The platform's Wi-Fi manager: a switch of the radio, the user's or an app's, is broadcast as the system does. */
    @Implements(WifiManager.class)
    public static class HostWifiManager extends ShadowWifiManager {
        @Implementation
        protected boolean setWifiEnabled(boolean enabled) {
            // The state is read before the switch. A switch to the state already held broadcasts
            // nothing.
            int previous = getWifiState();
            boolean done = super.setWifiEnabled(enabled);
            if (getWifiState() != previous) {
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                        .putExtra(WifiManager.EXTRA_WIFI_STATE, getWifiState())
                        .putExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, previous));
            }
            return done;
        }
    }

    /** The web view: a page loaded from data has the address of its history URL, else about:blank, as a WebView's. */
    @Implements(WebView.class)
    public static class HostWebView extends ShadowWebView {
        @Implementation
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            // A null history URL becomes about:blank, so getUrl never reports the data's base URL
            // for such a page.
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl == null ? "about:blank" : historyUrl);
        }
    }

    @Test
    public void run() throws Exception {
        Host host = new Host(RuntimeEnvironment.getApplication());
        host.launch();
        String actions = System.getProperty("launcher.actions", "");
        // An empty property or "-" reads actions from standard input; anything else is a file
        // path.
        BufferedReader in = actions.isEmpty() || "-".equals(actions)
                ? new BufferedReader(new InputStreamReader(System.in))
                : new BufferedReader(new FileReader(actions));
        // The app runs 5 seconds by default before the first action is read.
        host.runFor(Double.parseDouble(System.getProperty("launcher.seconds", "5")));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            // Blank lines and lines starting with '#' are skipped. A failing action is printed,
            // and the following ones still run.
            if (!line.isEmpty() && !line.startsWith("#")) {
                System.out.println("[host] > " + line);
                try {
                    host.perform(line);
                } catch (Exception e) {
                    System.out.println("[host] failed: " + e);
                }
            }
        }
        // After the last action, one more second lets its effects run.
        host.runFor(1);
    }

    /** Host actions; tests use it too. */
    public static class Host {
        private final Application app;
        private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
        private final List<Service> services = new ArrayList<>();
        /** A screen of the system that the app opened and that waits for the user's answer, and who asked. */
        private Intent systemScreen;
        private Activity systemScreenRequester;
        /** The activity that the running-task list names. */
        private Activity named;
        /** The toasts that the app has shown, and until when the last one shows. */
        private int toastsShown;
        private long toastUntil;
        /** The fix that the device's GPS reports. */
        private volatile Location gpsFix;

        public Host(Application app) {
            this.app = app;
        }

        static void prepareDevice(Context context) {
            // The content service is put in place for every run, tests included. The rest of the
            // device is given only under the start command.
            installContentService();
            if (System.getProperty("launcher.actions") != null) {
                giveDevice(context);
            }
            // the device has a back camera
            android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
            back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
            org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
            // an installed package is signed: the host signs ours with a test key
            shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                    new android.content.pm.Signature[] {new android.content.pm.Signature("30820122300d06092a864886f70d0101")};
            if ("samsung".equalsIgnoreCase(System.getProperty("launcher.device", ""))) {
                // the vendor SDK stand-in answers as the device's, and the build picks its vendor by MDM support
                System.setProperty("stubs.device", "samsung");
                context.getApplicationInfo().flags |= android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE;
            }
            String setup = System.getProperty("launcher.setup", "");
            if (!setup.isEmpty()) {
                try {
                    File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    dir.mkdirs();
                    // REPLACE_EXISTING lets a rerun overwrite the setup.ini that an earlier run
                    // placed.
                    Files.copy(new File(setup).toPath(), new File(dir, "setup.ini").toPath(),
                            java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                    System.out.println("[host] placed " + setup + " in " + dir);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }

        /**
         * What a device gives that the tests' host leaves to each test: free space, a battery, the market app, the
         * settings provider and the volume daemon.
         */
        private static void giveDevice(Context context) {
            // storage with free space: the system's, the device's and the app's data, and the SD card
            ShadowStatFs.registerStats(new File("/"), 1_000_000, 200_000, 200_000);
            ShadowStatFs.registerStats(Environment.getDataDirectory(), 4_000_000, 3_000_000, 3_000_000);
            ShadowStatFs.registerStats(context.getDataDir(), 4_000_000, 3_000_000, 3_000_000);
            org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 8_000_000, 6_000_000, 6_000_000);
            // a battery, on charge
            context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_PRESENT, true).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                    .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_VOLTAGE, 4100)
                    .putExtra(BatteryManager.EXTRA_TEMPERATURE, 250)
                    .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                    .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
            // the market app
            android.content.pm.PackageInfo marketApp = new android.content.pm.PackageInfo();
            marketApp.packageName = "com.android.vending";
            marketApp.versionName = "1.0";
            marketApp.applicationInfo = new android.content.pm.ApplicationInfo();
            marketApp.applicationInfo.packageName = marketApp.packageName;
            marketApp.applicationInfo.sourceDir = "/system/priv-app/Vending/Vending.apk";
            marketApp.applicationInfo.flags = android.content.pm.ApplicationInfo.FLAG_SYSTEM;
            shadowOf(context.getPackageManager()).installPackage(marketApp);
            ComponentName market = new ComponentName(marketApp.packageName, "com.android.vending.AssetBrowserActivity");
            shadowOf(context.getPackageManager()).addActivityIfNotPresent(market);
            // Without this filter, ACTION_VIEW on a market: link would resolve to no activity.
            android.content.IntentFilter marketLinks = new android.content.IntentFilter(Intent.ACTION_VIEW);
            marketLinks.addCategory(Intent.CATEGORY_DEFAULT);
            marketLinks.addDataScheme("market");
            shadowOf(context.getPackageManager()).addIntentFilterForActivity(market, marketLinks);
            // the platform's settings provider and volume daemon
            Robolectric.setupContentProvider(WatchSettingsCommandTest.SettingsProvider.class, "settings");
            VolumeCommandsTest.installMountService();
        }

        /** The system's content service, which Robolectric leaves out: it takes sync-status listeners and answers defaults. */
        private static void installContentService() {
            try {
                Class<?> type = Class.forName("android.content.IContentService");
                Object service = java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                        (proxy, method, args) -> {
                            Class<?> r = method.getReturnType();
                            if (r == boolean.class) {
                                return Boolean.FALSE;
                            }
                            return r == int.class ? (Object) 0 : r == long.class ? (Object) 0L : null;
                        });
                // This depends on ContentResolver's static field being named sContentService; a
                // rename makes the start throw.
                java.lang.reflect.Field field = android.content.ContentResolver.class.getDeclaredField("sContentService");
                field.setAccessible(true);
                field.set(null, service);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        /** Opens the LAUNCHER activity, as a tap on the icon. */
        public void launch() {
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
            if (found.isEmpty()) {
                throw new IllegalStateException("no LAUNCHER activity in the manifest");
            }
            // Where several activities answer, the first one resolved is opened.
            intent.setClassName(app, found.get(0).activityInfo.name);
            // The start comes from the application context, so it needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            app.startActivity(intent);
            pump();
        }

        /**
         * Runs the main looper, real background threads, started components and due alarms for the given time; the
         * app's clock goes on in step with real time, as the background threads and the server's do.
         */
        public void runFor(double seconds) throws InterruptedException {
            // The time is in milliseconds and at least 1: 2.5 s gives 2500, and 0.0004 s rounds to
            // 0 and is raised to 1.
            long total = Math.max(1, Math.round(seconds * 1000));
            long start = System.nanoTime();
            long advanced = 0;
            while (advanced < total) {
                Thread.sleep(20);
                // The looper's clock advances only by the real time that has passed, capped at the
                // total. It therefore never runs ahead of the real threads.
                long due = Math.min(total, (System.nanoTime() - start) / 1_000_000);
                if (due > advanced) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(due - advanced));
                    advanced = due;
                }
                // This pumps on every 20 ms step, whether or not time was advanced.
                pump();
            }
        }

        /** Starts what the app asked the system to start, and fires alarms that are due. */
        public void pump() {
            // Started services, activities and alarms can ask for more, so passes repeat until one
            // starts and fires nothing.
            boolean more = true;
            while (more) {
                more = false;
                shadowOf(Looper.getMainLooper()).idle();
                Intent service;
                while ((service = shadowOf(app).getNextStartedService()) != null) {
                    startService(service);
                    more = true;
                }
                List<Intent> started = new ArrayList<>();
                Intent activity;
                while ((activity = shadowOf(app).getNextStartedActivity()) != null) {
                    // Reversing the list starts the activities in the order they were asked for,
                    // so the last one asked ends up on top.
                    started.add(0, activity); // the newest comes first
                }
                for (Intent intent : started) {
                    startActivity(intent);
                    more = true;
                }
                // A fired alarm can start components, so firing one asks for another pass.
                more |= fireDueAlarms();
            }
            nameTop();
            // Only a toast shown since the last check resets the time. Long and short toasts show
            // for 3500 ms and 2000 ms, on the uptime clock.
            if (ShadowToast.shownToastCount() > toastsShown) {
                toastsShown = ShadowToast.shownToastCount();
                toastUntil = android.os.SystemClock.uptimeMillis()
                        + (ShadowToast.getLatestToast().getDuration() == Toast.LENGTH_LONG ? 3500 : 2000);
            }
        }

        private boolean fireDueAlarms() {
            ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
            boolean fired = false;
            // The list is copied first, because firing an alarm can schedule or cancel alarms.
            for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
                // RTC alarms are due by the wall clock, all other types by elapsed realtime.
                long now = alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP
                        ? System.currentTimeMillis() : android.os.SystemClock.elapsedRealtime();
                if (alarm.getTriggerAtMs() <= now) {
                    alarms.fireAlarm(alarm);
                    fired = true;
                }
            }
            return fired;
        }

        @SuppressWarnings("unchecked")
        private void startService(Intent intent) {
            ComponentName cn = intent.getComponent();
            if (cn == null) {
                ResolveInfo ri = app.getPackageManager().resolveService(intent, 0);
                if (ri == null) {
                    System.out.println("[host] no service for " + intent);
                    return;
                }
                cn = new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name);
            }
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(cn.getClassName());
                Service running = null;
                for (Service s : services) {
                    // There is one instance per service class: a later start goes to the instance
                    // already created, as on the platform.
                    if (s.getClass() == cls) {
                        running = s;
                    }
                }
                if (running == null) {
                    running = Robolectric.buildService(cls, intent).create().get();
                    services.add(running);
                    System.out.println("[host] service created: " + cls.getName());
                }
                running.onStartCommand(intent, 0, services.size());
            } catch (ClassNotFoundException e) {
                System.out.println("[host] no class for " + cn);
            }
        }

        @SuppressWarnings("unchecked")
        private void startActivity(Intent intent) {
            // System screens are never opened. The intent waits until an "admin", "cert" or
            // "screenlock" action answers it.
            String answer = answerHint(intent.getAction());
            if (!answer.isEmpty()) {
                systemScreen = intent;
                // The answer goes to whichever activity was on top when the screen was asked for.
                systemScreenRequester = top();
                System.out.println("[host] system screen: " + intent + answer);
                return;
            }
            ComponentName cn = intent.getComponent();
            if (cn == null) {
                ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
                if (ri == null) {
                    System.out.println("[host] no activity for " + intent);
                    return;
                }
                cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
            }
            try {
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
                // The task list names the new front before the activity is created. Clearing named
                // makes nameTop set it again later.
                showTask(cn);
                named = null;
                Activity top = top();
                // The same class already on top gets the intent through onNewIntent when the
                // intent has FLAG_ACTIVITY_SINGLE_TOP or the launch mode is not standard.
                if (top != null && top.getClass() == cls && ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                        || app.getPackageManager().getActivityInfo(cn, 0).launchMode != ActivityInfo.LAUNCH_MULTIPLE)) {
                    activities.get(activities.size() - 1).newIntent(intent);
                    System.out.println("[host] new intent for: " + cls.getName());
                    return;
                }
                if (!activities.isEmpty()) {
                    // The activity below is paused and stopped before the new one is set up.
                    activities.get(activities.size() - 1).pause().stop();
                }
                activities.add(Robolectric.buildActivity(cls, intent).setup());
                System.out.println("[host] activity shown: " + cls.getName());
            } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
                System.out.println("[host] no class for " + cn);
            }
        }

        private static String answerHint(String action) {
            if (DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN.equals(action)) {
                return " (answer: admin yes|no)";
            }
            if (KeyChain.createInstallIntent().getAction().equals(action)) {
                return " (answer: cert yes|no)";
            }
            return "com.android.credentials.UNLOCK".equals(action) || DevicePolicyManager.ACTION_SET_NEW_PASSWORD.equals(action)
                    ? " (answer: screenlock PIN)" : "";
        }

        /** The user's answer to the system screen: its result goes back to the activity that asked for it. */
        private void answerSystemScreen(String action, int resultCode) {
            // A null action answers whatever screen is waiting. An answer for another screen's
            // action is ignored, and that screen keeps waiting.
            if (systemScreen == null || (action != null && !action.equals(systemScreen.getAction()))) {
                return;
            }
            // A requester that is finishing gets no result, but the screen is cleared either way.
            if (systemScreenRequester != null && !systemScreenRequester.isFinishing()) {
                shadowOf(systemScreenRequester).receiveResult(systemScreen, resultCode, null);
            }
            systemScreen = null;
            systemScreenRequester = null;
        }

        /** The device administrator is activated, and the platform tells its receiver. */
        public static void activateAdmin(Context context, ComponentName admin) {
            DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            shadowOf(dpm).setActiveAdmin(admin);
            context.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin));
        }

        /** The user gives the device a screen lock, as the system's screen would take it; active admins are told. */
        private void screenLock(String pin) {
            DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
            // A PIN refused by the password policy leaves everything unchanged, and the screen
            // keeps waiting.
            if (!dpm.resetPassword(pin, 0)) {
                System.out.println("[host] the device refuses that screen lock: it does not meet the password policy");
                return;
            }
            shadowOf(dpm).setActivePasswordSufficient(true);
            List<ComponentName> admins = dpm.getActiveAdmins();
            // getActiveAdmins may give null when no admin is active.
            for (ComponentName admin : admins == null ? new ArrayList<ComponentName>() : admins) {
                app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_PASSWORD_CHANGED).setComponent(admin));
            }
            System.out.println("[host] the device has a screen lock");
            // Any waiting system screen, whatever its action, is answered RESULT_OK.
            answerSystemScreen(null, Activity.RESULT_OK);
        }

        /**
         * The device's GPS gets a fix, "gps LATITUDE LONGITUDE [SPEED in m/s]", and reports it each second from its own
         * thread until the next one.
         */
        private void gps(String[] w) {
            LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            shadowOf(locations).setLocationEnabled(true);
            shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(Double.parseDouble(w[1]));
            fix.setLongitude(Double.parseDouble(w[2]));
            if (w.length > 3) {
                fix.setSpeed(Float.parseFloat(w[3]));
            }
            fix.setAccuracy(5);
            // Only the first fix starts the reporting thread. Later fixes replace gpsFix, which
            // that thread reads each second; the field is volatile for that reason.
            boolean reporting = gpsFix != null;
            gpsFix = fix;
            if (!reporting) {
                Thread gps = new Thread(() -> {
                    while (true) {
                        // Each report is a copy with the current wall time and elapsed realtime,
                        // so it never looks stale.
                        Location now = new Location(gpsFix);
                        now.setTime(System.currentTimeMillis());
                        now.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
                        shadowOf(locations).simulateLocation(now);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }, "host-gps");
                // As a daemon, the thread does not keep the JVM alive after the run.
                gps.setDaemon(true);
                gps.start();
            }
        }

        /** Taps the notification whose title or text holds the given words. */
        private void tapNotification(String text) throws Exception {
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                String shown = n.extras.getCharSequence(Notification.EXTRA_TITLE) + " " + n.extras.getCharSequence(Notification.EXTRA_TEXT)
                        + " " + n.tickerText;
                // The match ignores case, and only a notification with a content intent can be
                // tapped. The first such match is the one tapped.
                if (shown.toLowerCase().contains(text.toLowerCase()) && n.contentIntent != null) {
                    n.contentIntent.send();
                    return;
                }
            }
            // On a miss, the notifications shown are listed before the failure, to help pick the
            // right words.
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                System.out.println("[host] notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " - "
                        + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
            throw new IllegalArgumentException("no notification with " + text);
        }

        /** The web page on top: the HTML or address it loaded (the WebView draws nothing here). */
        private WebView webView() {
            for (View root : windows()) {
                View web = first(root, WebView.class::isInstance);
                if (web != null) {
                    return (WebView) web;
                }
            }
            throw new IllegalArgumentException("no web page on " + top());
        }

        /** The HTML that the page shows, or "" where it shows an address that was loaded after it. */
        private static String pageHtml(WebView web) {
            ShadowWebView.LoadDataWithBaseURL data = shadowOf(web).getLastLoadDataWithBaseURL();
            String url = web.getUrl();
            // Data loaded with a base URL counts only while the address is unset or is that base
            // or history URL; a later loadUrl replaces it.
            if (data != null && (url == null || url.equals(data.baseUrl) || url.equals(data.historyUrl))) {
                return data.data;
            }
            // Data loaded by loadData counts only while no address is set.
            return shadowOf(web).getLastLoadData() != null && url == null ? shadowOf(web).getLastLoadData().data : "";
        }

        /**
         * Group 1 is the href and group 2 is the link's inner HTML. DOTALL and the lazy match keep
         * a link that spans lines to its own closing tag.
         */
        private static final Pattern LINK = Pattern.compile("<a\\s[^>]*href\\s*=\\s*[\"']([^\"']*)[\"'][^>]*>(.*?)</a>",
                Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

        /** Prints the page's address, its text and its links. */
        private void printPage() {
            WebView web = webView();
            String html = pageHtml(web);
            if (html.isEmpty()) {
                System.out.println("[host] page: " + web.getUrl() + " (the host's WebView fetches no page)");
                return;
            }
            // Tags become spaces, and runs of whitespace collapse to one space.
            System.out.println("[host] page text: " + html.replaceAll("(?s)<[^>]*>", " ").replaceAll("\\s+", " ").trim());
            Matcher m = LINK.matcher(html);
            while (m.find()) {
                System.out.println("[host] link: " + m.group(2).replaceAll("<[^>]*>", "").trim() + " -> " + m.group(1));
            }
        }

        /** Follows the link of the page whose text or address is the given one, as a tap on it does. */
        private void followLink(String key) {
            WebView web = webView();
            Matcher m = LINK.matcher(pageHtml(web));
            String url = null;
            while (m.find() && url == null) {
                // The key matches the exact href, or the link text with its tags removed, ignoring
                // case. The first link that matches wins.
                if (m.group(1).equals(key) || m.group(2).replaceAll("<[^>]*>", "").trim().equalsIgnoreCase(key)) {
                    url = m.group(1);
                }
            }
            if (url == null) {
                throw new IllegalArgumentException("no link " + key + " on the page");
            }
            WebViewClient client = shadowOf(web).getWebViewClient();
            // As in a WebView, the client may take over the URL; only when it does not is the URL
            // loaded.
            if (client == null || !client.shouldOverrideUrlLoading(web, url)) {
                web.loadUrl(url);
            }
            System.out.println("[host] followed " + url);
        }

        public boolean hasService(Class<? extends Service> cls) {
            for (Service s : services) {
                if (s.getClass() == cls) {
                    return true;
                }
            }
            return false;
        }

        /** The system's list of running tasks: the app's task, with the activity in front. */
        private void showTask(ComponentName front) {
            android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
            task.topActivity = front;
            task.baseActivity = front;
            shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                    .setTasks(java.util.Collections.singletonList(task));
        }

        /** The running-task list keeps naming the activity on top, the first that did not finish. */
        private void nameTop() {
            // setTasks is called only when the front activity has changed.
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity a = activities.get(i).get();
                if (!a.isFinishing()) {
                    if (a != named) {
                        named = a;
                        showTask(a.getComponentName());
                    }
                    return;
                }
            }
        }

        /** The activity on top, skipping those that finished: they are destroyed, their windows (dialogs) with them. */
        public Activity top() {
            // This has side effects. Finished activities are taken off the stack and destroyed,
            // and their windows are closed.
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity a = activities.get(i).get();
                if (a.isFinishing()) {
                    activities.remove(i).pause().stop().destroy();
                    if (a.getActivityToken() != null) {
                        WindowManagerGlobal.getInstance().closeAll(a.getActivityToken(), null, null);
                    }
                    // The uncovered activity is restarted and resumed only when the one removed
                    // was the last on the stack.
                    if (i > 0 && i == activities.size()) {
                        activities.get(i - 1).restart().resume();
                    }
                } else {
                    return a;
                }
            }
            return null;
        }

        /** The windows that take the user's taps, the top one first: dialogs and popups, then the top activity's own. */
        private List<View> windows() {
            return windows(activities.size() - 1);
        }

        /**
         * The shown windows, the top one first, with the windows of the activities from the given index up (those
         * below are hidden).
         */
        private List<View> windows(int lowest) {
            // top() runs first, so finished activities and their windows are gone before the
            // windows are listed.
            top();
            List<View> others = new ArrayList<>();
            // The own windows of activities below lowest are left out, as hidden.
            for (int i = 0; i < Math.max(0, lowest); i++) {
                others.add(activities.get(i).get().getWindow().peekDecorView());
            }
            List<View> shown = new ArrayList<>();
            for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
                if (root.isShown() && !others.contains(root)) {
                    // Adding each window at the front reverses the order, so the list runs top
                    // window first.
                    shown.add(0, root);
                }
            }
            // an activity's own window lies under its dialogs, also those shown before it was
            for (int i = shown.size() - 1; i >= 0; i--) {
                WindowManager.LayoutParams own = (WindowManager.LayoutParams) shown.get(i).getLayoutParams();
                if (own.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                    int under = i;
                    for (int j = i + 1; j < shown.size(); j++) {
                        under = ((WindowManager.LayoutParams) shown.get(j).getLayoutParams()).token == own.token ? j : under;
                    }
                    shown.add(under, shown.remove(i));
                }
            }
            return shown;
        }

        /** The view with that id name on the top window, or else a shown row, tab, button or field with that text. */
        public View view(String key) {
            // The app's own id name is tried first, then the platform's. An id of 0 means neither
            // has it.
            int id = app.getResources().getIdentifier(key, "id", app.getPackageName());
            if (id == 0) {
                id = app.getResources().getIdentifier(key, "id", "android");
            }
            List<View> windows = windows();
            for (View root : windows) {
                View v = id == 0 ? null : root.findViewById(id);
                if (v != null) {
                    return v;
                }
            }
            String text = key.toLowerCase();
            do {
                // Whole-text matches on all windows are tried before prefix matches. When neither
                // matches, lists are scrolled and the search repeats; once no list moves, it
                // fails.
                for (boolean whole : new boolean[] {true, false}) {
                    for (View root : windows) {
                        View v = first(root, at -> at instanceof TextView && at.isShown() && reads((TextView) at, text, whole));
                        if (v != null) {
                            return v;
                        }
                    }
                }
            } while (windows.stream().anyMatch(root -> scrollList(root) != null));
            throw new IllegalArgumentException("no view " + key + " on " + top());
        }

        /** Whether the text (or, while empty, the hint) is the given one in lower case, or begins with it. */
        private static boolean reads(TextView t, String text, boolean whole) {
            // The hint stands in only while the text is empty.
            CharSequence shown = t.getText().length() == 0 && t.getHint() != null ? t.getHint() : t.getText();
            String s = shown.toString().trim().toLowerCase();
            return whole ? s.equals(text) : s.startsWith(text);
        }

        /** The shown texts of a window, and the id names of the views that take clicks without a text. */
        private void describe(View v, StringBuilder out) {
            if (!v.isShown()) {
                return;
            }
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                out.append(" \"").append(((TextView) v).getText()).append('"');
            } else if (v.hasOnClickListeners() && v.getId() > 0) {
                out.append(" #").append(app.getResources().getResourceEntryName(v.getId()));
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    describe(((ViewGroup) v).getChildAt(i), out);
                }
            }
        }

        /** The first view of the tree, in drawing order, that the test accepts. */
        private static View first(View v, java.util.function.Predicate<View> test) {
            if (test.test(v)) {
                return v;
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    View found = first(((ViewGroup) v).getChildAt(i), test);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }

        /**
         * A tap or a long press, as a touch gives it: the nearest view that takes touches gets it (a disabled one does
         * nothing with it), else the row of a list that holds the view; a long press that nothing takes is a click.
         */
        private static void touch(View v, boolean longPress) {
            // The search walks up from the view through its parents.
            for (View at = v; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
                if (at.isClickable() || at.isLongClickable()) {
                    // A disabled clickable view takes the touch and does nothing. A long press
                    // that performLongClick does not handle becomes a click.
                    if (at.isEnabled() && !(longPress && at.performLongClick())) {
                        at.performClick();
                    }
                    return;
                }
                if (at.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) at.getParent();
                    int position = list.getPositionForView(at);
                    // In a list row, a long press opens the context menu; a press that the menu
                    // does not take becomes an item click.
                    if (list.isEnabled() && !(longPress && list.showContextMenuForChild(at))) {
                        list.performItemClick(at, position, list.getItemIdAtPosition(position));
                    }
                    return;
                }
            }
        }

        /** Scrolls a shown list of the window down by what it shows, as a user looking for a row does; null where none moved. */
        private static View scrollList(View root) {
            return first(root, at -> {
                if (!(at instanceof AbsListView) || !at.isShown()) {
                    return false;
                }
                AbsListView list = (AbsListView) at;
                int last = list.getLastVisiblePosition();
                // A list that already shows its last row does not scroll.
                if (last >= list.getCount() - 1) {
                    return false;
                }
                // Measuring and laying out at the current size updates the last visible position
                // without waiting for a frame.
                list.setSelection(last + 1);
                list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                return list.getLastVisiblePosition() > last;
            });
        }

        public void perform(String line) throws Exception {
            top(); // the user acts on a settled screen: finished screens are gone, the one they uncover is shown
            pump();
            // The line splits into at most three words, so w[2] keeps the spaces of typed text.
            // rest is everything after the first word.
            String[] w = line.split("\\s+", 3);
            String rest = line.replaceFirst("^\\S+\\s*", "");
            switch (w[0].toLowerCase()) {
                case "tap":
                    touch(view(rest), false);
                    break;
                case "longpress":
                    touch(view(rest), true);
                    break;
                case "type":
                    ((TextView) view(w[1])).setText(w.length > 2 ? w[2] : "");
                    break;
                case "notification":
                    tapNotification(rest);
                    break;
                case "admin":
                    // The admin named in the waiting screen's extra is activated before the
                    // answer, so the requester finds it active when the result arrives.
                    if ("yes".equalsIgnoreCase(w[1]) && systemScreen != null) {
                        activateAdmin(app, systemScreen.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
                    }
                    answerSystemScreen(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN,
                            "yes".equalsIgnoreCase(w[1]) ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
                    break;
                case "cert":
                    answerSystemScreen(KeyChain.createInstallIntent().getAction(),
                            "yes".equalsIgnoreCase(w[1]) ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
                    break;
                case "wifi":
                    ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled("on".equalsIgnoreCase(w[1]));
                    break;
                case "screenlock":
                    screenLock(w[1]);
                    break;
                case "gps":
                    gps(line.split("\\s+"));
                    break;
                case "page":
                    printPage();
                    break;
                case "link":
                    followLink(rest);
                    break;
                case "back":
                case "menu":
                    // the key goes to the top window that takes focus (a dialog's, else the activity's)
                    View focused = windows().stream().filter(root -> (((WindowManager.LayoutParams) root.getLayoutParams()).flags
                            & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0).findFirst().orElseThrow();
                    int key = "back".equalsIgnoreCase(w[0]) ? KeyEvent.KEYCODE_BACK : KeyEvent.KEYCODE_MENU;
                    focused.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
                    focused.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
                    break;
                case "broadcast":
                    app.sendBroadcast(intent(line));
                    if ("android.intent.action.SIG_STR".equals(w[1])) {
                        // the system tells the phone-state listeners of the same signal report (a second later here,
                        // when the broadcast has been read)
                        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
                        new android.os.Handler(Looper.getMainLooper()).postDelayed(
                                () -> shadowOf(phone).setSignalStrength(new SignalStrength()), 1000);
                    }
                    break;
                case "service":
                    // Setting the package lets an implicit service intent resolve inside this app.
                    app.startService(intent(line).setPackage(app.getPackageName()));
                    break;
                case "activity":
                    app.startActivity(intent(line).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    break;
                case "wait":
                    runFor(Double.parseDouble(w[1]));
                    break;
                case "png":
                    savePng(w[1]);
                    break;
                case "screen":
                    System.out.println("[host] top activity: " + top());
                    for (View root : windows()) {
                        StringBuilder shown = new StringBuilder();
                        describe(root, shown);
                        System.out.println("[host] window " + root.getClass().getSimpleName() + ":" + shown);
                    }
                    Toast toast = ShadowToast.getLatestToast();
                    if (toast != null && !shadowOf(toast).isCancelled() && android.os.SystemClock.uptimeMillis() < toastUntil) {
                        System.out.println("[host] toast: \"" + ShadowToast.getTextOfLatestToast() + '"');
                    }
                    break;
                default:
                    System.out.println("[host] unknown action: " + line);
            }
            pump();
        }

        /**
         * The key runs to the first '=' or ":type". "n:int=5" gives the int 5, and "a=b=c" gives
         * key "a" and value "b=c".
         */
        private static final Pattern EXTRA = Pattern.compile("([^=]+?)(?::(int|long|boolean))?=(.*)");

        /**
         * "broadcast ACTION [key[:int|:long|:boolean]=value ...]": an intent with extras (strings where no type is given),
         * for this package where it names a class.
         */
        static Intent intent(String line) {
            String[] w = line.split("\\s+");
            Intent intent = new Intent(w[1]);
            for (int i = 2; i < w.length; i++) {
                Matcher m = EXTRA.matcher(w[i]);
                // A word without '=' is skipped. Values cannot hold spaces, since the line splits
                // on whitespace.
                if (!m.matches()) {
                    continue;
                }
                if ("int".equals(m.group(2))) {
                    intent.putExtra(m.group(1), Integer.parseInt(m.group(3)));
                } else if ("long".equals(m.group(2))) {
                    intent.putExtra(m.group(1), Long.parseLong(m.group(3)));
                } else if ("boolean".equals(m.group(2))) {
                    intent.putExtra(m.group(1), Boolean.parseBoolean(m.group(3)));
                } else {
                    intent.putExtra(m.group(1), m.group(3));
                }
            }
            return intent;
        }

        private static boolean translucent(Activity activity) {
            android.content.res.TypedArray style = activity.getTheme().obtainStyledAttributes(
                    new int[] {android.R.attr.windowIsTranslucent});
            boolean translucent = style.getBoolean(0, false);
            style.recycle();
            return translucent;
        }

        /** Saves what is on screen, the activity with its dialogs and popups, as a PNG. */
        public void savePng(String path) throws IOException {
            int lowest = activities.size() - 1;
            // Each translucent activity lets the one below show through, down to the first
            // activity at most.
            while (lowest > 0 && translucent(activities.get(lowest).get())) {
                lowest--; // the activity below shows through
            }
            List<View> windows = windows(lowest);
            // The list is reversed so the bottom window is drawn first and the top one last.
            Collections.reverse(windows);
            android.util.DisplayMetrics display = app.getResources().getDisplayMetrics();
            Bitmap bitmap = Bitmap.createBitmap(display.widthPixels, display.heightPixels, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            for (View root : windows) {
                if (root.getLayoutParams() instanceof WindowManager.LayoutParams) {
                    WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
                    if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                        // The dim covers everything drawn so far, under the dialog that asks for
                        // it: a dimAmount of 0.6 gives alpha 153.
                        canvas.drawColor(Color.argb(Math.round(params.dimAmount * 255), 0, 0, 0));
                    }
                }
                int[] at = new int[2];
                // Each window is drawn at its own position on the screen.
                root.getLocationOnScreen(at);
                canvas.save();
                canvas.translate(at[0], at[1]);
                root.draw(canvas);
                canvas.restore();
            }
            try (OutputStream out = new FileOutputStream(path)) {
                // PNG is lossless, so the quality argument has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[host] saved " + path);
        }
    }
}
