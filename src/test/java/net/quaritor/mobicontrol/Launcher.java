package net.quaritor.mobicontrol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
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
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part of a start, under Robolectric: the manifest's Application is created (by Robolectric), a given
 * setup.ini is placed in the SD card's Download folder first (as a user would copy it), the LAUNCHER activity is
 * opened as a tap on the icon would, and the main looper, started services and activities and due alarms are run
 * while user actions are read from a file or standard input. Run through ./start (see README).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Launcher.HostApplication.class,
        shadows = {net.quaritor.mobicontrol.ui.RealTabHost.class, net.quaritor.mobicontrol.ui.RealTabHost.Spec.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    /** The manifest's Application; the host copies the given setup file to the SD card before the app starts. */
    public static class HostApplication extends InstallerApplication {
        @Override
        public void onCreate() {
            if (System.getProperty("launcher.actions") != null) {
                ShadowLog.stream = System.out; // the start command prints the app's log
            }
            AgentHost.reset();
            Host.prepareDevice(this);
            super.onCreate();
        }
    }

    @Test
    public void run() throws Exception {
        Host host = new Host(RuntimeEnvironment.getApplication());
        host.launch();
        String actions = System.getProperty("launcher.actions", "");
        BufferedReader in = actions.isEmpty() || "-".equals(actions)
                ? new BufferedReader(new InputStreamReader(System.in))
                : new BufferedReader(new FileReader(actions));
        host.runFor(Double.parseDouble(System.getProperty("launcher.seconds", "5")));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                System.out.println("[host] > " + line);
                host.perform(line);
            }
        }
        host.runFor(1);
    }

    /** Host actions; tests use it too. */
    public static class Host {
        private final Application app;
        private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
        private final List<Service> services = new ArrayList<>();

        public Host(Application app) {
            this.app = app;
        }

        static void prepareDevice(Context context) {
            installContentService();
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
                    Files.copy(new File(setup).toPath(), new File(dir, "setup.ini").toPath(),
                            java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                    System.out.println("[host] placed " + setup + " in " + dir);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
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
            intent.setClassName(app, found.get(0).activityInfo.name);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            app.startActivity(intent);
            pump();
        }

        /** Runs the main looper, real background threads, started components and due alarms for the given time. */
        public void runFor(double seconds) throws InterruptedException {
            long steps = Math.max(1, Math.round(seconds * 10));
            for (long i = 0; i < steps; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                pump();
            }
        }

        /** Starts what the app asked the system to start, and fires alarms that are due. */
        public void pump() {
            boolean more = true;
            while (more) {
                more = false;
                shadowOf(Looper.getMainLooper()).idle();
                Intent service;
                while ((service = shadowOf(app).getNextStartedService()) != null) {
                    startService(service);
                    more = true;
                }
                Intent activity;
                while ((activity = shadowOf(app).getNextStartedActivity()) != null) {
                    startActivity(activity);
                    more = true;
                }
                more |= fireDueAlarms();
            }
        }

        private boolean fireDueAlarms() {
            ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
            boolean fired = false;
            for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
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
                showTask(cn);
                if (!activities.isEmpty()) {
                    activities.get(activities.size() - 1).pause().stop();
                }
                activities.add(Robolectric.buildActivity(cls, intent).setup());
                System.out.println("[host] activity shown: " + cls.getName());
            } catch (ClassNotFoundException e) {
                System.out.println("[host] no class for " + cn);
            }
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

        /** The activity on top, skipping those that finished. */
        public Activity top() {
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity a = activities.get(i).get();
                if (a.isFinishing()) {
                    activities.remove(i).pause().stop().destroy();
                    if (i > 0 && i == activities.size()) {
                        activities.get(i - 1).restart().resume();
                    }
                } else {
                    return a;
                }
            }
            return null;
        }

        public View view(String idName) {
            int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
            if (id == 0) {
                id = app.getResources().getIdentifier(idName, "id", "android");
            }
            Activity a = top();
            View v = a == null || id == 0 ? null : a.findViewById(id);
            if (v == null) {
                throw new IllegalArgumentException("no view " + idName + " on " + a);
            }
            return v;
        }

        public void perform(String line) throws Exception {
            String[] w = line.split("\\s+", 3);
            switch (w[0].toLowerCase()) {
                case "tap":
                    view(w[1]).performClick();
                    break;
                case "type":
                    ((TextView) view(w[1])).setText(w.length > 2 ? w[2] : "");
                    break;
                case "back":
                    top().onBackPressed();
                    break;
                case "menu":
                    top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
                    top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
                    break;
                case "broadcast":
                    app.sendBroadcast(intent(line));
                    break;
                case "service":
                    app.startService(intent(line));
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
                    break;
                default:
                    System.out.println("[host] unknown action: " + line);
            }
            pump();
        }

        /** "broadcast ACTION [key=value ...]": an intent with string extras, for this package where it names a class. */
        static Intent intent(String line) {
            String[] w = line.split("\\s+");
            Intent intent = new Intent(w[1]);
            for (int i = 2; i < w.length; i++) {
                int eq = w[i].indexOf('=');
                if (eq > 0) {
                    intent.putExtra(w[i].substring(0, eq), w[i].substring(eq + 1));
                }
            }
            return intent;
        }

        public void savePng(String path) throws IOException {
            View root = top().getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                    Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(path)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[host] saved " + path);
        }
    }
}
