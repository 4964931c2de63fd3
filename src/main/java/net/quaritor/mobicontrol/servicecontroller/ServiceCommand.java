/*
 * Lists the commands the service controller accepts and turns them into bus messages on the
 * service-control topic, the topic ControlServiceController subscribes to.
 */
package net.quaritor.mobicontrol.servicecontroller;

import android.os.Bundle;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.util.EnumUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum ServiceCommand {

    CHECK_SETTINGS_AND_CONNECT,
    CONNECT_SILENT,
    DISCONNECT,
    DISCONNECT_SILENT,
    RECONNECT,
    SEND_DEVICEINFO,
    SETTINGS_REQUIRED,
    LOAD_CONFIG,
    UNENROLL_AGENT,
    SET_FOREGROUND,
    SET_BACKGROUND;

    public Message2 asMessage() {
        return Message2.create("net.quaritor.mobicontrol.service.Control", name());
    }

    public Message2 asMessage(final Bundle data) {
        return Message2.create("net.quaritor.mobicontrol.service.Control", name(), data);
    }


    @NotNull
    public static Optional<ServiceCommand> forName(@Nullable String commandName) {
        return EnumUtils.parseEnum(ServiceCommand.class, commandName);
    }
}
