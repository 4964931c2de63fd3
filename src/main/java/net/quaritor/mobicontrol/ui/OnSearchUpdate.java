package net.quaritor.mobicontrol.ui;

/** The listener interface for receiving search update events.
 */
public interface OnSearchUpdate {

	/**
	 * Search text updated.
	 *
	 * @param searchText the search text
	 */
	void searchTextUpdated(String searchText);
	
	/**
	 * Search started.
	 */
	void searchStarted();
	
	/**
	 * Search closed.
	 */
	void searchClosed();
}
