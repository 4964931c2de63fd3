/*
 * Message type 23 whose body is one string. writeBody serializes the held key-value store into it,
 * and readBody parses it into the same store.
 */
package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.KeyValueStore;

public class DeviceConfigMessage extends BaseMsg {
	/**
	 * Final and created once, so callers fill the instance returned by getConfig before writing.
	 */
	private final KeyValueStore config = new KeyValueStore();

	@Inject
	public DeviceConfigMessage(Logger logger) {
		super(logger, 23);
	}

	public KeyValueStore getConfig() {
		return config;
	}

	@Override
	protected boolean writeBody(final BinaryBuffer buffer) throws IOException {
		buffer.writeString(getConfig().serialize());
		return true;
	}

	@Override
	protected boolean readBody(final BinaryBuffer buffer) throws IOException {
		getConfig().parse(buffer.readString());
		return true;
	}

	@Override
	public String toString() {
		return "CommDevConfigMsg"; //NON-NLS
	}
}
