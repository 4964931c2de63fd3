/*
 * Routes incoming file-block messages to one FileSaver session per temp path, creating the session
 * on the first block for that path. The temp path serves as both the session key and the file path
 * the session writes to. closeAll() stops every session's writer and empties the shared map.
 */
package net.quaritor.a.filesaver;

import android.content.Context;

import com.google.inject.Inject;

import java.util.HashMap;

import net.quaritor.comm.CommFileBlockMsg;
import net.quaritor.messaging.queue.ControllableMessageQueue;
import net.quaritor.mobicontrol.storage.DeviceEnvironment;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.functional.function.Consumer;

public class FileSaverManager {
	private final Context context;
	private final DeviceEnvironment settings;
	private final SettingsStorage paths;
	private final EventJournal eventManager;
	private final Logger logger;
	private final MessageBus dispatcher;
	private final ControllableMessageQueue messageSender;
	private final SessionMap sessions;

	@Inject
	public FileSaverManager(final Context context,
							final DeviceEnvironment settings,
							final SettingsStorage paths,
							final EventJournal eventManager,
							final Logger logger,
							final MessageBus dispatcher,
							final ControllableMessageQueue messageSender) {
		this.context = context;
		this.settings = settings;
		this.paths = paths;
		this.eventManager = eventManager;
		this.logger = logger;
		this.dispatcher = dispatcher;
		this.messageSender = messageSender;

		sessions = new SessionMap(new HashMap<>());
	}

	/**
	 * Synchronized so that the check for an existing session and the insert of a new one happen
	 * together, preventing two sessions for one key.
	 */
	public synchronized void handleMessage(final CommFileBlockMsg msg) throws FileSaveException {
		String key = msg.getTempPath();
		FileSaver session;

		if (sessions.containsSession(key)) {
			session = sessions.getSession(key);
		} else {
			session = new FileSaver(context, settings, paths, eventManager, key, logger, dispatcher, sessions, key, messageSender);
			sessions.putSession(key, session);
		}

		// If the session has already failed, enqueue() removes it and throws, so this block is not
		// queued. The next call then creates a new session.
		session.enqueue(msg);
	}

	public synchronized void closeAll() {
		sessions.forEachSession(new Consumer<FileSaver>() {
			@Override
			public void accept(FileSaver session) {
				session.stop();
			}
		});

		sessions.clear();
	}
}
