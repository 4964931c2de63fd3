/*
 * Maps each package action to its one-letter command string; unknown text falls back to NoAction.
 */
package net.quaritor.mobicontrol.packager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Possible package actions and their command strings.
 */
public enum PackageAction {

    PendingInstall("I"),  Downloaded("D"), PendingUninstall("U"), NoAction("*");

    private final String command;

    PackageAction(final String command) {
        this.command = command;
    }

    public String getCommand() {
        return command;
    }

    @NotNull
    public static PackageAction fromCommandString(@Nullable final String commandString) {
        for (PackageAction action : values()) {
            if (action.command.equals(commandString)) {
                return action;
            }
        }
        return NoAction;
    }
}
