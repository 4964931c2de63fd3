/*
 * Renames the device. The first parameter is normalized and stored under Device/DeviceName, then
 * SEND_DEVICEINFO is sent over the bus. A missing or empty name yields failure without touching
 * the store. A bus error is caught in execute and turned into failure. Extra parameters are
 * ignored.
 */
package net.quaritor.mobicontrol.at.commands;

import static net.quaritor.mobicontrol.util.StringUtils.normalize;

import android.text.TextUtils;

import com.google.inject.Inject;

import java.util.Arrays;

import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageBusException;
import net.quaritor.mobicontrol.servicecontroller.ServiceCommand;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;

import org.jetbrains.annotations.NotNull;

/**
 * AT command to change the device name
 */
public class DeviceRenameCommand implements Command{
    public static final String NAME = "devrename";

    /**
     * Section "Device", key "DeviceName". Package-private, so it is visible to other classes in
     * this package.
     */
    static final SettingsKey DEVICE_NAME_KEY = SettingsKey.forNameAndKey("Device", "DeviceName");

    private final SettingsStorage settingsStore;
    private final MessageBus broadcaster;
    private final Logger logger;

    @Inject
    DeviceRenameCommand(
        @NotNull final SettingsStorage settingsStore,
        @NotNull final MessageBus broadcaster,
        @NotNull final Logger logger) {
        this.settingsStore = settingsStore;
        this.broadcaster = broadcaster;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] params) {
        CommandResult result;

        if(params.length < 1){
            logger.errorFormat("One parameter required, but %s received", Arrays.toString(params));
            result = CommandResult.failure();
        } else {
           try{
               // renameDevice lets MessageBusException escape, so execute is where a send failure
               // becomes a failure result.
               result = renameDevice(params[0]);
           } catch (MessageBusException e) {
               logger.errorFormat("[%s][execute] - failed sending device info message, err=%s", getClass(), e);
               result = CommandResult.failure();
           }
        }

        return result;
    }

    private CommandResult renameDevice(final String name) throws MessageBusException {
        String deviceName = normalize(name);

        // Logged before the empty check, so an empty name is logged too.
        logger.info("[DeviceRenameCommand]Renaming device to: " + deviceName);
        CommandResult result;

        if(TextUtils.isEmpty(deviceName)){
            result = CommandResult.failure();
        }else{
            // The store write comes before the send. When sendChecked throws, the new name has
            // already been passed to the store even though the command reports failure.
            settingsStore.putValue(DEVICE_NAME_KEY, SettingsValue.fromString(deviceName));
            broadcaster.sendChecked(ServiceCommand.SEND_DEVICEINFO.asMessage());
            result = CommandResult.success();
        }
        return result;
    }
}
