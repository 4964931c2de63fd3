/*
 * Requests an app catalog download by sending a message with the download action on the message
 * bus, with the app id in its "appId" extra.
 */
package net.quaritor.mobicontrol.appcatalog;

import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;

public class AppDownloadBroadcaster {

    private MessageBus broadcastManager;

    public AppDownloadBroadcaster(final MessageBus manager) {
        broadcastManager = manager;
    }

    public void requestDownload(final String appId) {
        final Message2 message = Message2.forAction("net.quaritor.mobicontrol.appcatalog.APP_CATALOG_DOWNLOAD");
        message.getExtras().putString("appId", appId);
       broadcastManager.sendMessage(message);
    }
}
