/*
 * Callbacks for content library sync: connection changes, sync start and end, received data
 * blocks, and list refresh requests.
 */
package net.quaritor.mobicontrol.ui.contentmanagement;

public interface ContentLibraryCallback {

    public void syncEnd();

    public void syncStart(int contentType, long requestId);

    public void onDisconnect();

    public void blockReceived(int storageType, int rootId, long blockSize, long blockNum, long numBytes);

    public void onConnect();

    public void updateListView(long requestId);

    public void updateListView();
}
