package net.quaritor.mobicontrol.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;

/** Test support for the screens: device state that Robolectric leaves out. */
public final class Screens {

    private Screens() {}

    /** The running-task list holds the app's own task, as a device reports it to the app (getRunningTasks). */
    public static void ownTask(Application app, Class<?> top) {
        // One task whose top and base are the given activity: the app alone, with that screen in
        // front.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, top);
        task.baseActivity = task.topActivity;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** Places a setup file that registers the agent (server on a closed local port), so the start opens Main. */
    public static void registeredSetup() throws IOException {
        int port;
        // Port 0 takes a free port. The socket closes at the end of the block, so nothing listens
        // there and connecting fails.
        try (java.net.ServerSocket free = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            port = free.getLocalPort();
        }
        java.io.File dir = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        try (java.io.Writer out = new java.io.FileWriter(new java.io.File(dir, "setup.ini"))) {
            // TLS=0, so the agent would speak plain text to this address.
            out.write("[Connection]\nDeploySvr1=127.0.0.1:" + port
                    + "\n[Info]\nSiteName=Site\n[Device]\nDeviceClass=Phones\nDeviceName=Device1\n[Comm]\nTLS=0\n");
        }
    }

    /** The row view of a list adapter position, as the list shows it. */
    public static View row(android.widget.ListView list, int position) {
        // A null convert view builds a fresh row, with the listeners the adapter sets on it.
        return list.getAdapter().getView(position, null, list);
    }

    /** Saves a dialog's own window as a PNG (the host's savePng draws the activity's window only). */
    public static void savePng(Dialog dialog, String path) throws IOException {
        View root = dialog.getWindow().getDecorView();
        // A dialog that was never laid out has width 0. It is laid out here at no more than 320 ×
        // 470.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        // The size is at least 1 × 1, because Bitmap.createBitmap refuses a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
