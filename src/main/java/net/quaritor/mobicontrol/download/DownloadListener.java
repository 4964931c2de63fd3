package net.quaritor.mobicontrol.download;

/**
 * Callback interface for any events occur during file downloading.
 */
public interface DownloadListener {

	/**
	 * Notifies about event occurred.
	 * 
	 * @param type - download type.
	 * @param args - arguments for each type of download.
	 */
	void notify(DownloadEvent type, Object... args);
}
