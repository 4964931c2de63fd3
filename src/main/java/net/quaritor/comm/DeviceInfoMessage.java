/*
 * Message type 22 that sends device settings. writeBody hands the buffer to the injected
 * DeviceSettings, and collectInfo asks the same object to gather its values.
 */
package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.snapshot2.DeviceSettings;
import net.quaritor.mobicontrol.snapshot2.DeviceSettingsException;
import net.quaritor.mobicontrol.util.KeyValueStore;

import org.jetbrains.annotations.NotNull;

public class DeviceInfoMessage extends BaseMsg {

    private final DeviceSettings deviceInfo;

    @Inject
	public DeviceInfoMessage(@NotNull Logger logger , @NotNull DeviceSettings deviceInfo) {
		super(logger, 22);
		this.deviceInfo = deviceInfo;
	}
	
	@Override
	public String toString() {
		return "CommDevInfoMsg"; //NON-NLS
	}

	@Override
	protected boolean readBody(BinaryBuffer buffer) throws IOException {
		new KeyValueStore().parse(buffer.readString());
		// Skipping size minus position consumes whatever follows the string, so no bytes of this
		// body are left unread.
		buffer.skip(buffer.size() - buffer.position());		
		return true;
	}

	@Override
	protected boolean writeBody(BinaryBuffer buffer) throws IOException {
		deviceInfo.writeSettings(buffer);
		deviceInfo.readSettings(buffer);
		return true;
	}

	public void collectInfo() throws DeviceSettingsException {
		deviceInfo.collect();
	}
}
