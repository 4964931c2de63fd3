/*
 * Twin of AgentUpgradeEndCommand that reports "success" instead of "end". It reuses the
 * MdmInstallCommand install flow and only extends the pre-install hook. That hook runs the
 * inherited step, makes the package file readable, and then posts the upgrade message on the bus
 * it shares with the superclass.
 */
package net.quaritor.mobicontrol.at.commands;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService;
import net.quaritor.mobicontrol.appcontrol.command.MdmInstallCommand;
import net.quaritor.mobicontrol.storage.DeviceEnvironment;
import net.quaritor.mobicontrol.storage.FileSystem;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.settings.SettingsStorage;

public class AgentUpgradeSuccessCommand extends MdmInstallCommand {
    /**
     * The bus also given to the superclass as its installation callback, kept so the success
     * message can be sent from here.
     */
    private final MessageBus installationCallback;

    @Inject
    public AgentUpgradeSuccessCommand(final Context context,
                                      final FileSystem fileSystem,
                                      final Logger logger,
                                      final MessageBus installationCallback,
                                      final DeviceEnvironment deviceEnvironment,
                                      final SettingsStorage settings,
                                      ApplicationInstallationService installer) {
        super(context, fileSystem, logger, deviceEnvironment, settings, installationCallback, installer);
        this.installationCallback = installationCallback;
    }

    @Override
    protected void onPreInstall(String filePath) throws InterruptedException {
        // If the inherited step throws, the success message is never sent, so it only follows a
        // completed pre-install.
        super.onPreInstall(filePath);
        makeApkReadable(filePath);
        sendUpgradeSuccess();
    }

    private void sendUpgradeSuccess() {
        installationCallback.sendMessageSilently(Message.create("net.quaritor.mobicontrol.AGENT_UPGRADE", "success"));
    }
}
