/*
 * Callbacks a pull-to-refresh list posts for full pull, retract and refresh request.
 */
package net.quaritor.mobicontrol.ui.widget;

public interface ListRefreshListener {
	void onRefreshRequested();

	void onPulledFully();

	void onRetract();
}
