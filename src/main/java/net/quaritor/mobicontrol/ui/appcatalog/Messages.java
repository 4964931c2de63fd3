/*
 * Holds the message bus topic names for catalog task-state, install-change and UI-change events;
 * the private constructor stops instances.
 */
package net.quaritor.mobicontrol.ui.appcatalog;

final class Messages {
    static final String APP_CATALOG_TASK_STATE_CHANGE = "net.quaritor.mobicontrol.appcatalog.TASK_STATE_CHANGE";
    static final String APP_CATALOG_INSTALL_CHANGED = "net.quaritor.mobicontrol.appcatalog.INSTALL_CHANGED";
    static final String APP_CATALOG_UI_CHANGED = "net.quaritor.mobicontrol.appcatalog.UI_CHANGED";

    private Messages() {}
}
