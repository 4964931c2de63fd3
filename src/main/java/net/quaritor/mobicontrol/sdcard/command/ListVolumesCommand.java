/*
 * Handles the "list_volumes" command. It walks every mount that SdCardManager reports and appends
 * one space-terminated entry per mount, holding the mount point, a removable field and the state
 * name. The joined text is sent as one custom message on the bus. If reading the mounts throws
 * SdCardException, the command returns FAILURE and sends nothing.
 */
package net.quaritor.mobicontrol.sdcard.command;

import com.google.inject.Inject;

import net.quaritor.comm.EventType;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.dsmessage.DsMessage;
import net.quaritor.mobicontrol.sdcard.SdCardException;
import net.quaritor.mobicontrol.sdcard.SdCardManager;
import net.quaritor.mobicontrol.sdcard.SdCardMount;

import org.jetbrains.annotations.NotNull;

public class ListVolumesCommand implements Command {

	public static final String NAME = "list_volumes";

	private final SdCardManager volumeManager;
	private final MessageBus messageBus;

	@Inject
	public ListVolumesCommand(@NotNull SdCardManager volumeManager, @NotNull MessageBus messageBus) {
		this.volumeManager = volumeManager;
		this.messageBus = messageBus;
	}

	@Override
	public CommandResult execute(String[] args) {
		try {
			String volumeList = buildVolumeList();
			messageBus.sendMessage(DsMessage.createInfoBusMessage(volumeList, EventType.CUSTOM_MESSAGE));
		} catch (SdCardException e) {
			return CommandResult.FAILURE;
		}
		return CommandResult.SUCCESS;
	}

	private String buildVolumeList() throws SdCardException {
		StringBuilder sb = new StringBuilder();
		// Running 1-based index. It is incremented before it is passed to String.format, so the
		// first mount gets 1.
		int count = 0;
		for (SdCardMount mount : volumeManager.getMounts()) {
			sb.append(String.format("", ++count));
			sb.append(mount.getMountPoint());
			sb.append(",").append(mount.isRemovable() ? "" : "");
			sb.append(",").append(mount.getState().getName());
			// With no mounts the loop never runs, and an empty string is sent.
			sb.append(" ");
		}
		return sb.toString();
    }

}
