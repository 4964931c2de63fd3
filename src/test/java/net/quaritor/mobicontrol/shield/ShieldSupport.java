package net.quaritor.mobicontrol.shield;

import android.app.Application;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ListView;

import com.google.inject.Injector;
import com.obdator.engine.Definitions;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import net.quaritor.comm.EventType;
import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.Launcher;
import net.quaritor.mobicontrol.lockdown.KioskSupport;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingActionActivity;

/**
 * Test support for the shield tests: an enrolled device with the agent's admin active, the engine's process
 * state as a fresh process has it, what goes to the server, files on the SD card, and taps on pending actions.
 */
public final class ShieldSupport {

    /**
     * Holds static helpers only and is never instantiated.
     */
    private ShieldSupport() {}

    /** Messages to the server's event log: "EVENT_TYPE|text". */
    public static final class ServerLog {
        /**
         * record may run on the message bus's thread while the test thread polls has(), so the
         * list must allow reads during writes.
         */
        private final List<String> entries = new CopyOnWriteArrayList<>();

        /**
         * Only messages sent after construction are recorded, so anything logged while the program
         * was starting is not seen.
         */
        public ServerLog(Injector injector) {
            injector.getInstance(MessageBus.class).registerListener("net.quaritor.mobicontrol.dsNotification.event_log",
                    this::record);
        }

        private void record(Message2 message) {
            // The message is written to a parcel and read back in the order it wrote its fields:
            // first the text, then the event type as an int. If that write order changes, these
            // reads pick up the wrong values.
            Parcel p = Parcel.obtain();
            ((Parcelable) message.getExtras().getParcelable("message")).writeToParcel(p, 0);
            // Writing leaves the position at the end of the data, so it must go back to the start
            // before reading.
            p.setDataPosition(0);
            String text = p.readString();
            EventType type = EventType.fromInt(p.readInt());
            p.recycle();
            // Type and text are stored as one string so that has() can match both with a single
            // contains().
            entries.add(type + "|" + text);
        }

        public boolean has(EventType type, String text) {
            // Matches only on the exact type and the exact full text.
            return entries.contains(type + "|" + text);
        }

        public List<String> entries() {
            // Returns a copy, so the caller's list does not grow as more messages arrive.
            return new ArrayList<>(entries);
        }
    }

    /** The program started on an enrolled device whose user activated the agent's device admin. */
    public static Injector start(Launcher.Host host, Application app) throws Exception {
        // The device must be enrolled, and the engine statics reset, before launch, because
        // start-up reads both.
        KioskSupport.enrolledDevice();
        freshEngine();
        host.launch();
        Injector injector = AgentHost.injector();
        // Lets start-up work on the looper finish before the admin is activated. Activation needs
        // the injector, which exists only after launch.
        host.runFor(0.5);
        KioskSupport.activateAdmin(app, injector);
        return injector;
    }

    /** The engine's static state as a new process has it (the JVM keeps it between tests). */
    public static void freshEngine() throws ReflectiveOperationException {
        set("com.obdator.engine.Quarantine", "m_items", null);
        set("com.obdator.engine.Quarantine", "m_context", null);
        set("com.obdator.engine.Quarantine", "m_quarantinePath",
                Environment.getExternalStorageDirectory().getPath() + "/webroot/quarantine/");
        set("com.obdator.engine.AppPreferencesEngine", "m_shared", null);
        set("com.obdator.engine.Definitions", "m_db", null);
        set("com.obdator.engine.Definitions", "m_definitionsLoaded", false);
        set("com.obdator.engine.Definitions", "m_defSetEmpty", true);
        set("com.obdator.engine.MalwareIgnoreList", "m_apps", null);
        set("com.obdator.engine.MalwareIgnoreList", "m_files", null);
        // The found lists keep their entries in a store object held in m_store. m_list is declared
        // on the store's superclass, so it is looked up there. The store itself must already
        // exist, or getClass() fails.
        for (String list : new String[] {"com.obdator.engine.MalwareFoundFileList", "com.obdator.engine.MalwareFoundAppList"}) {
            Field f = Class.forName(list).getDeclaredField("m_store");
            f.setAccessible(true);
            Object store = f.get(null);
            Field l = store.getClass().getSuperclass().getDeclaredField("m_list");
            l.setAccessible(true);
            l.set(store, null);
        }
        // The list is emptied in place. Otherwise listeners registered by an earlier test's
        // program would still be called in this JVM.
        Field listeners = Class.forName("com.obdator.engine.ActiveProtection").getDeclaredField("m_listeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(null)).clear();
    }

    /**
     * Works on static fields only, because the target is null. A renamed class or field throws
     * here, so the test fails at setup.
     */
    private static void set(String cls, String field, Object value) throws ReflectiveOperationException {
        Field f = Class.forName(cls).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** A file on the SD card. */
    public static File sdFile(String path, String content) throws IOException {
        // The path is relative to external storage. Missing parent directories are created, and an
        // existing file is overwritten.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
        return file;
    }

    /** The engine's private file of found malware, as a scan by the engine leaves it. */
    public static void engineFoundList(Context context, String name, String json) throws IOException {
        // The name must be the engine's own file name. MODE_PRIVATE replaces any earlier content.
        try (OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(json.getBytes("UTF-8"));
        }
    }

    /** The user opens the list of pending actions and taps the one with the given id. */
    public static void tapPendingAction(Launcher.Host host, Application app, Injector injector, String id) throws Exception {
        // NEW_TASK is required because the activity is started from the Application context rather
        // than from an activity.
        app.startActivity(new Intent(app, PendingActionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // Runs the looper so the activity is created and its list is filled before it is read.
        host.pump();
        // The activity on top must be a ListActivity, or this cast fails.
        ListView list = ((ListActivity) host.top()).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (id.equals(((PendingAction) list.getItemAtPosition(i)).getId())) {
                // No view is passed, and the position is also used as the row id.
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no pending action " + id);
    }

    /**
     * The engine's definitions server, run on 127.0.0.1 and set as the engine's definitions address: it answers
     * the version query with a newer version and records every request path.
     */
    public static HttpServer definitionsServer(Context context, final List<String> requests) throws IOException {
        // Port 0 lets the system pick a free port, bound to loopback only.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The handler runs on the server's thread, so the caller must pass a thread-safe list.
            requests.add(path);
            // Only ".md5" paths get an answer: 200 with version "5". Every other path gets a 404
            // with no body. A length of -1 tells HttpServer that no body follows.
            byte[] body = path.endsWith(".md5") ? "{\"fileVersion\":\"5\"}".getBytes("UTF-8") : new byte[0];
            exchange.sendResponseHeaders(path.endsWith(".md5") ? 200 : 404, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        // Uses the port that was actually bound, since it is only known after create().
        Definitions.setDefinitionsURL(context, "http://127.0.0.1:" + server.getAddress().getPort() + "/androiddefs.wdf2");
        return server;
    }

    /** Runs the host (looper, started components, due alarms) until done. */
    public static void runUntil(Launcher.Host host, String what, Callable<Boolean> done) throws Exception {
        // The done condition is checked before anything runs, so a condition that already holds
        // returns at once. The host is advanced in 0.2-second steps for up to 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out: " + what);
            }
            host.runFor(0.2);
        }
    }

    /** Waits for work on the engine's own threads. */
    public static void waitFor(String what, Callable<Boolean> done) throws Exception {
        // Only sleeps and never runs the host's looper, so it cannot wait for work that needs the
        // looper.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out: " + what);
            }
            Thread.sleep(50);
        }
    }
}
