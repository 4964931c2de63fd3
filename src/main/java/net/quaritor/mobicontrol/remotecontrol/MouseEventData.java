package net.quaritor.mobicontrol.remotecontrol;

import android.os.SystemClock;
import android.view.InputEvent;
import android.view.MotionEvent;

import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.pocket.DisplayInfo;

/**
 * Turns mouse command payloads into touch events. Payload: int action (0 down, 1 up, 2 move),
 * int x, int y in screen pixels; points outside the screen are clamped to it.
 */
public class MouseEventData {
    private final DisplayInfo display;

    public MouseEventData(final DisplayInfo display) {
        this.display = display;
    }

    public InputEvent parse(final byte[] data) {
        final BinaryBuffer buffer = new BinaryBuffer(data);
        final int action = buffer.readInt();
        final int x = clamp(buffer.readInt(), display.getWidth());
        final int y = clamp(buffer.readInt(), display.getHeight());
        final long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    private static int clamp(final int value, final int size) {
        return Math.max(0, Math.min(value, Math.max(size - 1, 0)));
    }
}
