package net.quaritor.mobicontrol.ui.appcatalog;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import java.io.File;
import java.util.List;

import net.quaritor.mobicontrol.appcatalog.AppCatalogException;
import net.quaritor.mobicontrol.appcatalog.AppCatalogJsonProcessor;
import net.quaritor.mobicontrol.appcatalog.AppCatalogStorage;
import net.quaritor.mobicontrol.appcatalog.AppEntry;
import net.quaritor.mobicontrol.logging.Logger;

public class GetJsonAsyncTask extends AsyncTask<String, Void, Boolean> {
    private final AppCatalogStorage appCatalogStorage;
    private final ProgressBar progressBar;
    private final Logger logger;
    private final AppCatalogJsonProcessor processor;
    private final GetJsonCallback getJsonCallback;

    private static final long THREE_DAYS = 3 * 24 * 60 * 60 * 1000;

    public GetJsonAsyncTask(final AppCatalogStorage appCatalogStorage, final ProgressBar progressBar, final Logger logger, final AppCatalogJsonProcessor processor,
                            final GetJsonCallback getJsonCallback) {
        this.appCatalogStorage = appCatalogStorage;
        this.progressBar = progressBar;
        this.logger = logger;
        this.processor = processor;
        this.getJsonCallback = getJsonCallback;
    }

    @Override
    protected void onPreExecute() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);

        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        if (appCatalogStorage != null) {
            try {
                final List<AppEntry> catalog = appCatalogStorage.fetchItems();
                appCatalogStorage.getCache().setApps(catalog);

                /**
                 * Hide the progress bar.
                 */
                publishProgress((Void[]) null);

                /**
                 * Inform user that content may have been changed.
                 */
                final AppCatalogFragment fragment = AppCatalogFragment.getSingleton();
                if (fragment != null) {
                    fragment.refreshComplete();
                    /* Refresh outdated icons. */
                    downloadImages(catalog);
                }
                updateBadge(catalog);

                return true;
            } catch (AppCatalogException e) {
                logger.error("Unable to configure application catalog", e);
            }
        }
        return false;
    }

    private void updateBadge(final List<AppEntry> catalog) {
        int unreadCount = 0;
        for (final AppEntry catalogItem : catalog) {
            if (catalogItem.isSelected()) {
                unreadCount++;
            }
        }
        appCatalogStorage.setNewItemCount(unreadCount);
    }

    private boolean downloadImages(List<AppEntry> appItems) {
        boolean iconDownloaded = false;

        for (final AppEntry entry : appItems) {
            if ((isOutdatedFile(new File(entry.getCacheKey())))) {
                downloadIcon(entry);
                AppCatalogFragment.getSingleton().refreshComplete();
                iconDownloaded = true;
            }
        }
        return iconDownloaded;
    }

    private boolean isOutdatedFile(final File file) {
        return !file.exists() || (file.lastModified() + GetJsonAsyncTask.THREE_DAYS) < System.currentTimeMillis();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        getJsonCallback.onDownloadComplete();
    }

    public final void downloadIcon(final AppEntry appEntry) {
        processor.downloadIcon(appEntry.getIconUrl(), appEntry.getCacheKey());
    }
}
