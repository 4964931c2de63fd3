package net.quaritor.mobicontrol.ui.appcatalog;

/**
 * Callback interface to notify GetJsonAsyncTask completes its execution.
 */
interface GetJsonCallback {
    /**
     * Called when the catalog fetch finishes so the UI, badge and managed apps can refresh.
     */
    void onDownloadComplete();
}
