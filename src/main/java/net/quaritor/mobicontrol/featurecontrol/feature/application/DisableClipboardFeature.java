/*
 * Keeps the system clipboard empty while the restriction is on. The constructor posts a task to
 * the given handler that fetches ClipboardManager and, if a state was already requested, clears
 * the clip and attaches this object as a listener. setFeatureState records the flag and, once the
 * manager exists, clears the clip and adds or removes the listener. While listening,
 * onPrimaryClipChanged replaces each new non-empty text clip with EMPTY_CLIP and shows a toast.
 * The volatile enabled flag is the state shared between the caller's thread and the handler's
 * thread.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.featurecontrol.ThrottledToaster;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Preconditions2;

public class DisableClipboardFeature extends BaseFeature implements ClipboardManager.OnPrimaryClipChangedListener {
    private static final String TAG = "Enterprise30DisableClipboardFeature";

    private final Context context;
    private final ThrottledToaster toaster;
    /**
     * Written by setFeatureState and read by the posted task and the listener callback; volatile
     * so that a value set before the handler runs is seen there.
     */
    private volatile boolean enabled;
    /**
     * Null until the posted task runs; setFeatureState checks for null, and the listener callback
     * can only run after the manager was set and the listener attached.
     */
    ClipboardManager clipboardManager;

    /**
     * Shared replacement clip built once for the class; it holds one empty plain-text item.
     */
    private static final ClipData EMPTY_CLIP = createEmptyClip();

    @Inject
    public DisableClipboardFeature(final Context context, final SettingsStorage settingsStorage, final ThrottledToaster toaster,
                                   final Handler handler, final Logger logger) {
        super(settingsStorage, createKey("DisableClipboard"), logger);
        this.context = context;

        // The handler is required because the clipboard manager is only obtained through the task
        // posted to it.
        Preconditions2.checkNotNull(handler, "handler parameter can't be null.");
        Preconditions2.checkNotNull(toaster, "toaster parameter can't be null.");

        this.toaster = toaster;

        // Obtain the ClipboardManager on the handler's thread
        handler.post(new Runnable() {
            @Override
            public void run() {
                clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

                Preconditions2.checkNotNull(clipboardManager, "clipboardManager parameter can't be null.");

                // Apply a state that was requested before the manager was available.
                if (enabled) {
                    // Only a clip that already exists is replaced; with no primary clip there is
                    // nothing to clear.
                    if (clipboardManager.hasPrimaryClip()) {
                        clipboardManager.setPrimaryClip(EMPTY_CLIP);
                    }
                    // Passes the outer instance, not the Runnable, so
                    // removePrimaryClipChangedListener(this) in setFeatureState can later remove
                    // the same listener.
                    clipboardManager.addPrimaryClipChangedListener(DisableClipboardFeature.this);
                }
            }
        });
    }

    @Override
    public boolean getFeatureState() {
        return enabled;
    }

    @Override
    protected void setFeatureState(final boolean enabled) throws FeatureException {
        // While the manager is still null only the requested state is recorded; the posted task
        // applies it once the manager is obtained.
        // Stored before the listener is chosen, so getFeatureState reflects the new value.
        this.enabled = enabled;
        if (clipboardManager != null) {
            // The clip is cleared only when turning the restriction on; turning it off leaves the
            // current clip in place.
            if (enabled && clipboardManager.hasPrimaryClip()) {
                getLogger().debugFormat("[%s] Emptying the clipboard due to server policy ..", TAG);
                clipboardManager.setPrimaryClip(EMPTY_CLIP);
            }

            getLogger().debugFormat("[%s] Updated feature restriction state to %s", TAG, this.enabled);

            // Reads the volatile field just assigned, so this branch follows the enabled argument.
            if (getFeatureState()) {
                clipboardManager.addPrimaryClipChangedListener(this);
            } else {
                clipboardManager.removePrimaryClipChangedListener(this);
            }
        }
    }

    @Override
    public String getToastMessage() {
        return context.getString((StringResourceIds.str_toast_disable_clipboard));
    }

    @Override
    public void onPrimaryClipChanged() {
        // Writing EMPTY_CLIP fires this callback again, but its text is empty, so
        // TextUtils.isEmpty returns true and the check stops there. The callback therefore does
        // not loop. A clip whose getText result is null or empty is left untouched.
        if (getFeatureState() && !TextUtils.isEmpty(clipboardManager.getText()) && clipboardManager.hasPrimaryClip()) {
            getLogger().debugFormat("[%s] Emptying the clipboard due to server policy ..", TAG);
            clipboardManager.setPrimaryClip(EMPTY_CLIP);
            // The user is told only when a clip was actually removed.
            toaster.show(getToastMessage());
        }
    }

    private static ClipData createEmptyClip() {
        // Empty label and a single plain-text MIME type; the item's empty string is what lets
        // onPrimaryClipChanged recognise its own write and skip it.
        ClipDescription description = new ClipDescription("", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN});
        ClipData.Item item = new ClipData.Item("");
        return new ClipData(description, item);
    }
}
