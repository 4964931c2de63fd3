/*
 * Produces a new DirectoryRequestMessage on each call, each carrying the caller's logger plus the
 * same key string and SnapshotSettings given at construction.
 */
package net.quaritor.comm.provider;

import com.google.inject.Inject;

import net.quaritor.comm.BaseMsg;
import net.quaritor.comm.DirectoryRequestMessage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.snapshot2.SnapshotSettings;

public class KeyedMsgProviderFactory implements MsgProviderFactory {

	private final String key;
	private final SnapshotSettings snapshotSettings;

	/**
	 * Both values come from injection, and the key is passed unchanged to every message.
	 */
	@Inject
	public KeyedMsgProviderFactory(final String key, final SnapshotSettings snapshotSettings) {
		this.key = key;
		this.snapshotSettings = snapshotSettings;
	}

	@Override
	public BaseMsg createProvider(final Logger logger) {
		return new DirectoryRequestMessage(logger, key, snapshotSettings);
	}
}
