/*
 * Reacts to media-mounted and media-scan-finished broadcasts delivered over the message bus. Each
 * matching intent refreshes the policy notification, then sends the data URI to internal or
 * external processing when it matches a known path. It then applies the processor's policy,
 * logging a PolicyException instead of throwing it.
 */
package net.quaritor.mobicontrol.encryption;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import java.util.HashSet;
import java.util.Set;

import net.quaritor.mobicontrol.BroadcastReceiver.BaseBroadcastListener;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.processing.PolicyException;

import org.jetbrains.annotations.NotNull;

@Subscribe(targets = {
        @MessageTarget(topic = "net.quaritor.mobicontrol.BroadcastReceiver.MEDIA_MOUNTED"),
        @MessageTarget(topic = "net.quaritor.mobicontrol.BroadcastReceiver.MEDIA_SCAN_COMPLETED")
})
public class StorageEncryptionListener extends BaseBroadcastListener {
    // Exact data string that is routed to processInternalStorage.
    private static final String SDCARD_URI = "file:///mnt/sdcard";

    private final Logger logger;
    private final StorageEncryptionProcessor feature;
    // Data strings routed to processExternalStorage. Matching is exact, so a trailing slash or any
    // other mount point matches neither set.
    private static final Set<String> EXTERNAL_SD_URIS = new HashSet<String>();

    static {
        EXTERNAL_SD_URIS.add("file:///mnt/sdcard/external_sd");
        EXTERNAL_SD_URIS.add("file:///mnt/extSdCard");
        EXTERNAL_SD_URIS.add("file:///mnt/external_sd");
        EXTERNAL_SD_URIS.add("file:///storage/extSdCard");
    }

    @Inject
    public StorageEncryptionListener(@NotNull Logger logger, @NotNull StorageEncryptionProcessor feature, @NotNull Context context) {
        super(context);
        this.logger = logger;
        this.feature = feature;
    }

    @Override
    protected void onProcess(final Context context, final Intent intent) {
        // Intents with any other action are ignored entirely.
        if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction()) || Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(intent.getAction())) {
            String mediaPath = intent.getDataString();
            logger.warningFormat("[StorageEncryptionListener] Intent Data: %s, mediaPath: %s", intent, mediaPath);
            feature.updatePolicyNotification();
            if (SDCARD_URI.equals(mediaPath)) {
                feature.processInternalStorage();
            } else if (EXTERNAL_SD_URIS.contains(mediaPath)) {
                feature.processExternalStorage(mediaPath);
            }
            // apply runs for every matching intent, even when the path matched neither the
            // internal URI nor an external one.
            try {
                feature.apply();
            } catch (PolicyException e) {
                logger.infoFormat("[StorageEncryptionListener] Error processing storage encryption feature, err=%s", e);
            }
        }
    }
}
