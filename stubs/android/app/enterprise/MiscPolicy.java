// Stand-in for the vendor enterprise SDK's miscellaneous policy (android.app.enterprise.MiscPolicy):
// keeps the radio/camera/microphone states, storage encryption requests,
// lock-screen text and browser bookmarks the calls set, and answers from them.
package android.app.enterprise;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class MiscPolicy {

    private final EnterpriseDevice device;

    MiscPolicy(final EnterpriseDevice device) {
        this.device = device;
    }

    public boolean setWiFiState(final boolean value) {
        return device.setFlag("misc.wifi", value);
    }

    /**
     * The showMessage argument is ignored here. The SDK's is-calls may show the user a message
     * when the feature is disabled.
     */
    public boolean isWiFiEnabled(final boolean showMessage) {
        return device.flag("misc.wifi", true);
    }

    public boolean setBluetoothState(final boolean value) {
        return device.setFlag("misc.bluetooth", value);
    }

    public boolean isBluetoothEnabled(final boolean showMessage) {
        return device.flag("misc.bluetooth", true);
    }

    public boolean setCameraState(final boolean value) {
        return device.setFlag("misc.camera", value);
    }

    public boolean isCameraEnabled(final boolean showMessage) {
        return device.flag("misc.camera", true);
    }

    public boolean setMicrophoneState(final boolean value) {
        return device.setFlag("misc.microphone", value);
    }

    public boolean isMicrophoneEnabled(final boolean showMessage) {
        return device.flag("misc.microphone", true);
    }

    public boolean setInternalStorageEncryption(final boolean value) {
        return device.setFlag("misc.internalEncryption", value);
    }

    public boolean isInternalStorageEncrypted() {
        return device.flag("misc.internalEncryption", false);
    }

    public boolean setExternalStorageEncryption(final boolean value) {
        return device.setFlag("misc.externalEncryption", value);
    }

    public boolean isExternalStorageEncrypted() {
        return device.flag("misc.externalEncryption", false);
    }

    public boolean changeLockScreenString(final String text) {
        device.put("misc.lockScreenString", text);
        return true;
    }

    private Map<String, Bitmap> bookmarks() {
        return device.shared("misc.bookmarks", new Callable<Map<String, Bitmap>>() {
            @Override
            public Map<String, Bitmap> call() {
                return new LinkedHashMap<String, Bitmap>();
            }
        });
    }

    public boolean addWebBookmarkBitmap(final Uri uri, final String title, final Bitmap icon) {
        synchronized (device) {
            bookmarks().put(uri + "\n" + title, icon);
            return true;
        }
    }

    public boolean deleteWebBookmark(final Uri uri, final String title) {
        synchronized (device) {
            final String key = uri + "\n" + title;
            if (!bookmarks().containsKey(key)) {
                return false;
            }
            bookmarks().remove(key);
            return true;
        }
    }

}
