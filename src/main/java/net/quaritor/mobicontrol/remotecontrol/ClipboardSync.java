package net.quaritor.mobicontrol.remotecontrol;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.pocket.PocketSession;

/**
 * Keeps the device clipboard and the remote side's clipboard in step. Text goes to the remote
 * side as command 122 with UTF-16LE text, the form in which it arrives.
 */
public class ClipboardSync implements ClipboardManager.OnPrimaryClipChangedListener {
    public static final int CLIPBOARD_COMMAND = 122;

    private final ClipboardManager clipboard;
    private PocketSession session;
    private String lastRemoteText;

    public ClipboardSync() {
        clipboard = getClipboard();
    }

    private static ClipboardManager getClipboard() {
        return (ClipboardManager) BaseApplication.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * Sets the clipboard from the remote side; the change is not sent back.
     */
    public synchronized void requestSetText(final String text) {
        lastRemoteText = text;
        clipboard.setPrimaryClip(ClipData.newPlainText("rc", text));
    }

    public static void setText2(final String text) {
        getClipboard().setPrimaryClip(ClipData.newPlainText("rc", text));
    }

    /**
     * Starts sending clipboard changes to the session.
     */
    public synchronized void start2(final PocketSession session) {
        if (this.session == null) {
            clipboard.addPrimaryClipChangedListener(this);
        }
        this.session = session;
    }

    /**
     * Sends the current clipboard text now.
     */
    public void signalTextChanged() throws IOException {
        sendText(getText());
    }

    @Override
    public void onPrimaryClipChanged() {
        final String text = getText();
        synchronized (this) {
            if (text == null || text.equals(lastRemoteText)) {
                return;
            }
        }
        try {
            sendText(text);
        } catch (IOException e) {
            android.util.Log.e("ClipboardSync", "sending clipboard failed", e);
        }
    }

    private String getText() {
        final ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return null;
        }
        return clip.getItemAt(0).getText().toString();
    }

    private void sendText(final String text) throws IOException {
        final PocketSession target;
        synchronized (this) {
            target = session;
        }
        if (target == null || text == null) {
            return;
        }
        target.sendPacket(CLIPBOARD_COMMAND, encode(text));
    }

    private static BinaryBuffer encode(final String text) throws UnsupportedEncodingException {
        final BinaryBuffer buffer = new BinaryBuffer();
        buffer.writeRaw(text.getBytes(BinaryBuffer.CHARSET_NAME));
        return buffer;
    }
}
