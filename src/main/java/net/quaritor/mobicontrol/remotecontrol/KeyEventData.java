package net.quaritor.mobicontrol.remotecontrol;

import android.os.SystemClock;
import android.view.InputEvent;
import android.view.KeyEvent;

import net.quaritor.crypto.BinaryBuffer;

/**
 * Turns key commands into key events. Payload: int key code (command 43: int unicode character).
 * 40 key down, 41 key up, 42 key press, 43 character, 45 long press.
 */
public class KeyEventData {
    public static final int KEY_DOWN = 40;
    public static final int KEY_UP = 41;
    public static final int KEY_PRESS = 42;
    public static final int KEY_CHAR = 43;
    public static final int KEY_LONG_PRESS = 45;

    public InputEvent parse(final int cmd, final byte[] data) {
        final int value = new BinaryBuffer(data).readInt();
        final long now = SystemClock.uptimeMillis();
        switch (cmd) {
            case KEY_UP:
                return new KeyEvent(now, now, KeyEvent.ACTION_UP, value, 0);
            case KEY_CHAR:
                return new KeyEvent(now, String.valueOf((char) value), 0, 0);
            case KEY_LONG_PRESS:
                return new KeyEvent(now, now, KeyEvent.ACTION_DOWN, value, 1, 0, 0, 0, KeyEvent.FLAG_LONG_PRESS);
            case KEY_DOWN:
            case KEY_PRESS:
            default:
                return new KeyEvent(now, now, KeyEvent.ACTION_DOWN, value, 0);
        }
    }
}
