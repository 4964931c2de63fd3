// Stand-in for the native screen engine's screen size query (remote control): the real size in pixels of the
// host's default display.
package net.quaritor.mobicontrol.remotecontrol;

import android.app.ActivityThread;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

public final class ScreenSize {

    private ScreenSize() {
    }

    static Display display() {
        final Context context = ActivityThread.currentApplication();
        final WindowManager windowManager = context == null ? null : (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager == null ? null : windowManager.getDefaultDisplay();
    }

    private static Point size() {
        final Point size = new Point();
        final Display display = display();
        if (display != null) {
            display.getRealSize(size);
        }
        return size;
    }

    public static int getWidth() {
        return size().x;
    }

    public static int getHeight() {
        return size().y;
    }
}
