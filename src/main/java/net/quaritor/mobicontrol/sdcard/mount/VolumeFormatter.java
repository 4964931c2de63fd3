/*
 * Formats a mounted storage volume in three steps: unmount through MountManager, format through
 * SdCardManager, then optionally mount again. When confirmations are requested, progress toasts
 * are posted through the injected Handler. The injected constructor builds its own MountManager
 * around the same SdCardManager; the second constructor takes one from the caller instead.
 */
package net.quaritor.mobicontrol.sdcard.mount;

import android.content.Context;
import android.os.Handler;
import android.os.storage.IMountService;
import android.widget.Toast;

import com.google.inject.Inject;

import java.io.File;

import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.annotation.Setting;
import net.quaritor.mobicontrol.annotation.Settings2;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.sdcard.MountState;
import net.quaritor.mobicontrol.sdcard.SdCardException;
import net.quaritor.mobicontrol.sdcard.SdCardManager;
import net.quaritor.mobicontrol.sdcard.SdCardResult;

import org.jetbrains.annotations.NotNull;

@Settings2(values = @Setting(name = "android.permission.MOUNT_FORMAT_FILESYSTEMS", type = IMountService.class))
public class VolumeFormatter {

	private final Handler handler;
	private final MountManager mountManager;
	private final SdCardManager storage;

	final Context context;
	private final Logger logger;

	@Inject
	public VolumeFormatter(@NotNull Context context, @NotNull SdCardManager storage,
						   @NotNull Logger logger, @NotNull Handler handler) {

		this.storage = storage;
		this.context = context;
		this.logger = logger;
		this.handler = handler;

		this.mountManager = new MountManager(context, storage);
	}

	@Legacy
	protected VolumeFormatter(@NotNull Context context, @NotNull SdCardManager storage,
							  @NotNull Logger logger, @NotNull Handler handler,
							  @NotNull MountManager mountManager) {
		this.mountManager = mountManager;
		this.storage = storage;
		this.context = context;
		this.logger = logger;
		this.handler = handler;
	}

	/**
	 * A path that SdCardManager does not report as mounted is rejected with an SdCardException
	 * carrying the localized reset-failed text. Otherwise the method returns whatever
	 * formatMountedVolume returns.
	 */
	public boolean formatVolume(@NotNull String mountPath, final boolean showPossibleConfirmations, final boolean remountIfNeed)
			throws SdCardException {

		logger.infoFormat("[PlusExtMountFormatter] Formatting volume {%s} ..", mountPath);

		File path = new File(mountPath);

		if (!storage.isMounted(path)) {
			final String message = "[PlusExtMountFormatter] Mount path is not removal!";
			logger.errorFormat(message);
			throw new SdCardException(context.getString(StringResourceIds.volume_reset_failed, mountPath));
		}

		return formatMountedVolume(showPossibleConfirmations, remountIfNeed, path);
	}

	private boolean formatMountedVolume(boolean showPossibleConfirmations, boolean remountIfNeed, File path) throws SdCardException {
		boolean result = false;
		MountState state = storage.getState(path);
		// USB-shared counts as mounted here, so a shared volume is also unmounted before the
		// format.
		boolean wasMounted = (state == MountState.SD_CARD_MOUNTED || state == MountState.SD_CARD_USB_SHARED);
		boolean stillMounted = wasMounted;

		if (wasMounted) {

			showStatus(StringResourceIds.volume_unmounting, showPossibleConfirmations, path);

			MountState newState = mountManager.unmount(path);
			// Only a volume that is still fully mounted stops the format. For example, if the
			// unmount leaves it USB-shared, or it times out in some other state, formatting still
			// goes ahead.
			stillMounted = (newState == MountState.SD_CARD_MOUNTED);

		}

		// If the unmount left the volume mounted, nothing is formatted and false is returned.
		if (!stillMounted) {

			logger.warningFormat("[PlusExtMountFormatter] Formatting volume {%s} now ..", path.toString());

			showStatus(StringResourceIds.volume_formatting, showPossibleConfirmations, path);
			// The result is true only for SD_CARD_RESULT_SUCCEEDED; any other result code gives
			// false.
			result = storage.format(path) == SdCardResult.SD_CARD_RESULT_SUCCEEDED;

			// Remounting happens only when it was asked for, only when the volume was mounted at
			// the start, and only if the format did not already leave it mounted. The mount result
			// does not change the returned value.
			if (remountIfNeed && wasMounted && storage.getState(path) != MountState.SD_CARD_MOUNTED) {

				showStatus(StringResourceIds.volume_mounting, showPossibleConfirmations, path);
				mountManager.mount(path);

			}
		}
		return result;
	}

	private void showStatus(int statusResId, boolean showPossibleConfirmations, File path) {
		if (showPossibleConfirmations) {
			showToast(context.getString(statusResId, path.toString()));
		}
	}

	/**
	 * The toast is posted to the handler so that it is created on the handler's thread rather than
	 * the caller's, which may be a pipeline worker.
	 */
	private void showToast(final String text) {

		handler.post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
