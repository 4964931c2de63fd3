package net.quaritor.mobicontrol.appcontrol.command;

import android.content.Context;
import android.text.TextUtils;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.Locale;

import net.quaritor.comm.AgentConstants;
import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationServiceException;
import net.quaritor.mobicontrol.appcontrol.StorageType;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;
import net.quaritor.mobicontrol.util.functional.function.Predicate2;
import net.quaritor.mobicontrol.bf.collect.FluentList;
import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.container.PolicyException;
import net.quaritor.mobicontrol.apk.PackageNameReader;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.storage.DeviceEnvironment;
import net.quaritor.mobicontrol.storage.FileSystem;
import net.quaritor.mobicontrol.util.StringUtils;

import org.jetbrains.annotations.Nullable;

/**
 * <p>
 * Command that installs or upgrades an application package.
 * <p>
 * The first argument is the APK path; optional "storage:" and "container:" arguments select the target storage and container.
 */
public class MdmInstallCommand implements Command {

	/**
	 * Minimum argument count for the second positional argument (args[1]) to be read as a storage
	 * type.
	 */
	public static final int EXPECTED_ARG_COUNT = 2;
    public static final String STORAGE_SDCARD = "sdcard";
	public static final String NAME = "install";

    private final Context context;
	private final FileSystem fileSystem;
    private final DeviceEnvironment environment;
	private final Logger logger;
	private final SettingsStorage settingsStorage;
    private final MessageBus messageBus;
    private final ApplicationInstallationService applicationInstallationService;

	@Inject
	public MdmInstallCommand(Context context,
							 FileSystem fileSystem,
							 Logger logger,
							 DeviceEnvironment environment,
							 SettingsStorage settingsStorage,
							 MessageBus messageBus,
                             ApplicationInstallationService applicationInstallationService) {

        this.context = context;
		this.fileSystem = fileSystem;
        this.environment = environment;
		this.logger = logger;
		this.settingsStorage = settingsStorage;
        this.messageBus = messageBus;
        this.applicationInstallationService = applicationInstallationService;
	}

	@Override
	public CommandResult execute(final String[] args) {
		// Stays FAILURE if anything throws, because the catch below only logs and never resets the
		// status.
		CommandResult status = CommandResult.FAILURE;
		logger.debug("[MdmInstallCommand][execute] started...");
		try {
			if (args.length < 1) {
				logger.errorFormat("[MdmInstallCommand][execute] app name for install hasn't been recognized");
				status = CommandResult.failure();
			} else {
				String apkPath = environment.resolvePath(StringUtils.unquote(args[0]));

					// The APK is made accessible before its package name is read and before
					// installation.
					fileSystem.makeAccessible(apkPath);

					Container containerId = findContainerId(args);
					logger.debugFormat("[InstallCommand][execute] ContainerId: %s",
							containerId);

					onPreInstall(apkPath);
					// Paths containing the app file name prefix are matched in lower case with the
					// English locale, so the match does not depend on the device locale. They
					// always go to internal memory with no container, ignoring storage and
					// container arguments. The topmost setting is stored before installing.
					if (apkPath.toLowerCase(Locale.ENGLISH).contains(context.getString(StringResourceIds.app_file_name_prefix)) ) {
						logger.debug("[MdmInstallCommand][execute] setting IN_FOREGROUND_KEY to true");
						settingsStorage.putValue(AgentConstants.TOPMOST_SETTING, SettingsValue.fromBoolean(true));
						status = installOrUpgradeApplication(apkPath, StorageType.INTERNAL_MEMORY, Container.empty());
					} else {
						status = installOrUpgradeApplication(apkPath, findStorageType(args), containerId);
					}

					// Runs for both success and failure results, but is skipped if an exception
					// escapes earlier in the block.
					onPostInstall(status);
			}
		} catch (Exception e) {
			logger.error("[MdmInstallCommand][execute] failed ", e);
		}
		return status;
	}

	private static StorageType findStorageType(final String[] args) {
		// A "storage:" argument takes precedence over the second positional argument. For example,
		// ["app.apk", "sdcard"] gives SD_CARD. Any value other than "sdcard" (case-insensitive),
		// or no value at all, gives INTERNAL_MEMORY.
		String storageTypeParam = parameterValueByPrefix(args, "storage");
		StorageType storageType = StorageType.INTERNAL_MEMORY;
		if (storageTypeParam == null && args.length >= EXPECTED_ARG_COUNT) {
			storageTypeParam = StringUtils.unquote(args[1]);
		}
		 
		if (STORAGE_SDCARD.equalsIgnoreCase(storageTypeParam)) {
			storageType = StorageType.SD_CARD;
		}
		return storageType;
	}

	private static Container findContainerId(final String[] args) {
		String containerIdParam = parameterValueByPrefix(args, "container");
		return containerIdParam == null ? Container.empty() : Container.of(containerIdParam);
	}

	/**
	 * Returns the text after the first colon of the first argument starting with the name, up to
	 * any second colon. For example, "container:work" gives "work". Returns null when no argument
	 * matches.
	 */
	private static String parameterValueByPrefix(final String[] args, final String paramName) {
		final Optional<String> storageTypeNameOptional = findByPrefix(args, paramName);
		String value = null;

		if (storageTypeNameOptional.isPresent()) {
			value = storageTypeNameOptional.get().split(":")[1];
		}
		return value;
	}

	private static Optional<String> findByPrefix(final String[] args, final String prefix) {
		return FluentList.ofArray(args).findFirst(new Predicate2<String>() {
			@Override
			public Boolean test(String s) {
				// This is a plain prefix test, so "storagefoo:x" also matches. Only the first
				// match is used and later duplicates are ignored.
				return s.startsWith(prefix);
			}
		});
	}

	/**
	 * Method invoked before package installation.
	 * Allows to perform operations needed for correct package installation.
	 * Default implementation does nothing.
	 * @param apkPath path to the correct APK file.
	 * @throws InterruptedException throws if thread has been interrupted.
	 */
	protected void onPreInstall(String apkPath) throws InterruptedException {
	}

	/**
	 * Method invoked after package installation.
	 * Allows to perform operations after package installation.
	 * Default implementation sends a message with the upgrade result over the message bus.
	 *
	 * @param status the overall status indicating if upgrade was successful.
	 */
	protected void onPostInstall(final CommandResult status) {
		// A message is sent in both cases, and only the payload differs.
		if (status == CommandResult.SUCCESS) {
			messageBus.sendMessage(Message2.create("net.quaritor.mobicontrol.AGENT_UPGRADE", "success"));
		} else {
			messageBus.sendMessage(Message2.create("net.quaritor.mobicontrol.AGENT_UPGRADE", "failed"));
		}
	}

    @Nullable
	private String getApkPackageName(String apkPath) {
        return new PackageNameReader(context).getPackageName(apkPath);
    }

	/**
	 * Installs the provided APK, or updates the application if it is already installed.
	 *
	 * @param apkPath path to correct APK file
	 * @param storageType type of the storage to reinstall the app
	 * @param containerId container to install the app into
	 * @return success result if the APK has been installed or updated.
	 * @throws PolicyException if policy operation failed
	 */
    private CommandResult installOrUpgradeApplication(String apkPath, StorageType storageType, Container containerId)
			throws PolicyException {
		boolean status;
        // Package name read from the APK file. It may be null or empty.
        final String packageName = getApkPackageName(apkPath);
        logger.debugFormat("[MdmInstallCommand][installOrUpgradeApplication] packageName=%s", packageName);
        try {
        	// With no package name, the installed check is skipped and the update path is used.
        	// storageType only applies to a fresh install.
        	if (TextUtils.isEmpty(packageName)) {
                logger.debug("[MdmInstallCommand][installOrUpgradeApplication] empty name, updating application...");
                status = applicationInstallationService.updateApplication(containerId.getContainerId(), apkPath);
            } else if(applicationInstallationService.isApplicationInstalled(containerId.getContainerId(), packageName)) {
            	logger.debug("[MdmInstallCommand][installOrUpgradeApplication] updating application...");
            	status = applicationInstallationService.updateApplication(containerId.getContainerId(), apkPath);
            } else {
				logger.debug("[MdmInstallCommand][installOrUpgradeApplication] installing application...");
            	status = applicationInstallationService.installApplication(containerId.getContainerId(), apkPath, storageType);
            }
        } catch (ApplicationServiceException e) {
            // Service failures become a failure result instead of an exception. PolicyException
            // still propagates to the caller.
            logger.debugFormat("[MdmInstallCommand][installOrUpgradeApplication] - apk installation failed!", e);
            status = false;
        }

		final CommandResult result = status ? CommandResult.success() : CommandResult.failure();
        logger.debugFormat("[MdmInstallCommand][installOrUpgradeApplication] apk installation result:[%s] status[%s]", status, result);

        return result;
    }


	/**
	 * Allow all apps to read/access upgrade APK.
	 * @param apkPath path to correct APK.
	 * @return <code>true</code> on success.
	 */
	protected boolean makeApkReadable(String apkPath) {
	    try {
			fileSystem.makeAccessible(apkPath);
		    logger.info("[MdmInstallCommand][makeApkReadable] successfully made APK readable");
		    return true;
	    } catch (Exception e) {
		    logger.error("[MdmInstallCommand][makeApkReadable] setting read access to upgrade APK failed", e);
		    return false;
	    }
	}
}
