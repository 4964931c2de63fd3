/*
 * Thread-safe map from temp path to FileSaver, shared by the manager and by each session's writer
 * thread, which removes its own entry when done.
 */
package net.quaritor.a.filesaver;

import java.util.Collections;
import java.util.Map;

import net.quaritor.mobicontrol.util.functional.function.Consumer;

public class SessionMap {

	private final Map<String, FileSaver> sessions;

	public SessionMap(final Map<String, FileSaver> sessions) {
		this.sessions = Collections.synchronizedMap(sessions);
	}

	public boolean containsSession(final String key) {
		return sessions.containsKey(key);
	}

	public FileSaver getSession(final String key) {
		return sessions.get(key);
	}

	public void putSession(final String key, final FileSaver session) {
		sessions.put(key, session);
	}

	public void clear() {
		sessions.clear();
	}

	public void removeSession(final String key) {
		sessions.remove(key);
	}

	public void forEachSession(final Consumer<FileSaver> callback ) {
		// Iteration over a synchronized map must hold its lock. Writer threads calling
		// removeSession() wait here until the loop ends.
		synchronized (sessions) {
			for (FileSaver session : sessions.values()) {
				callback.accept(session);
			}
		}
	}
}
