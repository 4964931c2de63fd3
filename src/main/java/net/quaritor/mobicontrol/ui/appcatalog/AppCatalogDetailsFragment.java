/*
 * Shows the details of one catalog entry: a header row filled by AppCatalogViewHolder, a pager of
 * screenshots, an HTML description in a WebView and, when the entry has a configuration URI, a
 * configure button. setItem must be called before the view is created, or the fragment removes
 * itself. On each start with an item, background tasks download the screenshots to local files and
 * resolve the description; the SCREEN_SHOTS_DOWNLOADED message then makes a listener rebuild the
 * pager from those files. Install-state changes reach the fragment through
 * AppCatalogStateChangeListener and refill the header row.
 */
package net.quaritor.mobicontrol.ui.appcatalog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.appcatalog.AppCatalogException;
import net.quaritor.mobicontrol.appcatalog.AppCatalogJsonProcessor;
import net.quaritor.mobicontrol.appcatalog.AppCatalogStorage;
import net.quaritor.mobicontrol.appcatalog.AppEntry;
import net.quaritor.mobicontrol.appcatalog.AppInstallState;
import net.quaritor.mobicontrol.storage.DeviceEnvironment;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageDeliveryException;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.notification.NotificationMessageManager;
import net.quaritor.mobicontrol.resources2.LayoutIds;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.resources2.ViewIds;
import net.quaritor.mobicontrol.ui.UiHelper;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppCatalogDetailsFragment extends Fragment {
    /**
     * Sent on the message bus by the screenshot task when its downloads finish;
     * ScreenShotAdapterUpdateListener receives it while the fragment is started.
     */
    public static final String SCREEN_SHOTS_DOWNLOADED = "net.quaritor.mobicontrol.ui.SCREEN_SHOTS_DOWNLOADED";
    /**
     * Placed between the identity key and the index in screenshot file names; for example, key
     * "abc" and index 2 give the data folder followed by "abcss2".
     */
    public static final String SCREENSHOT_EXTENSION = "ss";

    /**
     * Set through setItem; when it is null, onStart skips the downloads and onCreateView removes
     * the fragment.
     */
    AppEntry item;

    @Inject
    Context context;

    @Inject
    Logger logger;

    @Inject
    CatalogProcessor catalogProcessor;
    @Inject
    AppCatalogJsonProcessor processor;
    @Inject
    AppCatalogStorage appCatalogStorage;

    @Inject
    MessageBus messageBus;

    @Inject
    NotificationMessageManager notificationMessageManager;

    /**
     * Injected in onAttach like the other fields; supplies the data folder for screenshot paths
     * and is handed to the view holder.
     */
    @Inject
    private DeviceEnvironment environment;

    ProgressBar screenShotProgressBar;
    /**
     * Holds the loading text at first, then the text written by UpdateDescriptionAsyncTask, and is
     * rewritten with HTML line breaks before it is displayed.
     */
    String descriptionString;

    ViewPager viewPager;
    Button configureButton;

    private WebView descriptionTextView;
    AppCatalogViewHolder uiHolder;
    /**
     * Created once with the fragment, so onStart and onStop pass the same instance to the message
     * bus.
     */
    private final MessageListener messageListener = new ScreenShotAdapterUpdateListener(this);

    /**
     * Built in onActivityCreated, which runs before onStart registers it.
     */
    private AppCatalogStateChangeListener appCatalogStateChangeListener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The callback ignores updates for other app ids; on a match it stores the new state on
        // the item and refills the header row through updateInstallButtonState.
        appCatalogStateChangeListener = new AppCatalogStateChangeListener(getActivity(),
                logger, notificationMessageManager, catalogProcessor, appCatalogStorage,
                new AppCatalogStateChangeListener.UiUpdater() {
                    @Override
                    public void onEntryStateChanged(String appId, AppInstallState state) {
                        if (item.getAppId().equals(appId)) {
                            item.setStatus(state);
                            updateInstallButtonState();
                        }
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both listeners are registered here and removed in onStop, so no updates reach the
        // fragment while it is stopped. The downloads restart on every start that has an item.
        messageBus.registerListener(SCREEN_SHOTS_DOWNLOADED, messageListener);
        messageBus.registerListener(AppCatalogStateChangeListener.DESTINATIONS, appCatalogStateChangeListener);
        if (item != null) {
            // Both tasks read the item; the screenshot task writes files, and the description task
            // writes descriptionString.
            downloadScreenShots();
            downloadDescription();
        }
    }

    private void downloadScreenShots() {
        new DownloadScreenShotsAsyncTask(this).execute();
    }

    private void downloadDescription() {
        new UpdateDescriptionAsyncTask(this, getActivity().getApplicationContext()).execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // configureButton is assigned only in updateConfigure when the item has a configuration
        // URI, so this condition ensures the button exists before its label is restored.
        if (item != null && item.hasConfigurationUri()) {
            setDefaultConfigureButtonText();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Injection runs here, before onActivityCreated, onCreateView and onStart use the injected
        // fields.
        BaseApplication.getInjector().injectMembers(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes the same two listener objects that onStart registered.
        messageBus.unregisterListener(SCREEN_SHOTS_DOWNLOADED, messageListener);
        messageBus.unregisterListener(AppCatalogStateChangeListener.DESTINATIONS, appCatalogStateChangeListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // without an item there is nothing to show, so the fragment removes itself
        if (item == null) {
            logger.warning("[AppCatalogDetailsFragment][onCreateView]'item' is null");
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
            return null;
        } else {
            View inflatedView = inflater.inflate(LayoutIds.fragment_application_catalog_details, null);

            LinearLayout rowEntry = (LinearLayout) inflatedView.findViewById(ViewIds.rowEntry);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // The header reuses the catalog list row layout, filled as position 0; the holder is
            // kept in uiHolder so state changes can refill it later.
            View listItem = inflater.inflate(LayoutIds.app_catalog_list_item, null);
            uiHolder = new AppCatalogViewHolder(getActivity(), messageBus, environment, listItem, processor.getSashText());
            uiHolder.fill(item, 0);
            rowEntry.addView(listItem, params);

            viewPager = (ViewPager) inflatedView.findViewById(ViewIds.viewPager);
            screenShotProgressBar = (ProgressBar) inflatedView.findViewById(ViewIds.screenshotProgressBar);
            // The first adapter only shows screenshot files already on disk; it is replaced when
            // the download message arrives.
            setScreenShotAdapter();

            descriptionString = getString(StringResourceIds.str_loading_description);
            descriptionTextView = (WebView) inflatedView.findViewById(ViewIds.description);
            // At this point descriptionString is the loading text, so the WebView shows it until
            // the background task finishes.
            updateDescription(getActivity().getApplicationContext());

            updateConfigure(inflatedView);

            logDebug("[AppCatalogDetailsFragment][onCreateView]done, pager adapter set");

            // The pager is hidden for non-consumer entries and for entries that list no screenshot
            // URLs.
            if (!item.isConsumerType() || !hasScreenShots()) {
                viewPager.setVisibility(View.GONE);
            }
            return inflatedView;
        }
    }

    /**
     * Without a configuration URI, the configure row keeps its visibility from the layout and
     * configureButton stays null.
     */
    private void updateConfigure(View inflatedView) {
        if (item.hasConfigurationUri()) {
            inflatedView.findViewById(ViewIds.rowConfigure).setVisibility(View.VISIBLE);
            configureButton = (Button) inflatedView.findViewById(ViewIds.configureButton);
            configureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click starts a new lookup task.
                    new DownloadAndExecuteConfigureUri(AppCatalogDetailsFragment.this).execute(null, null, null);
                }
            });
        }

    }

    private boolean hasScreenShots() {
        // Counts the listed URLs, not the files that were downloaded.
        return item.getScreenshotUrls().size() > 0;
    }

    /**
     * A new adapter is installed each time, so the pages are rebuilt from the current files
     * instead of being updated in place.
     */
    final void setScreenShotAdapter() {
        ScreenShotPagerAdapter screenShotAdapter = getNewScreenShotAdapter();
        viewPager.setAdapter(screenShotAdapter);
    }

    private ScreenShotPagerAdapter getNewScreenShotAdapter() {
        return new ScreenShotPagerAdapter(this, item.getScreenshotUrls().size());
    }

    final void updateDescription(Context context) {
        // A null or empty result from resolveUrl falls back to the "no description" resource;
        // without a context, the literal English text is used.
        if (TextUtils.isEmpty(descriptionString)) {
            descriptionString = context != null ? context.getString(StringResourceIds.str_no_description_available) : "No description available";
        }

        // Turns "a\nb" into "a<br>b" so the WebView shows line breaks; the converted string has no
        // newlines left, so converting it again changes nothing.
        descriptionString = convertLineBrakesToHtmlForm(descriptionString);
        // The charset is given in the MIME type so that non-ASCII text is decoded as UTF-8.
        descriptionTextView.loadData(descriptionString, "text/html; charset=UTF-8", null);
    }

    private String convertLineBrakesToHtmlForm(@NotNull String input) {
        return input.replace("\n", "<br>");
    }

    public AppEntry getItem() {
        return item;
    }

    /**
     * Must be called before the view is created; onCreateView and the tasks all read this field.
     */
    public void setItem(@NotNull AppEntry item) {
        this.item = item;
    }

    final void logDebug(String message) {
        logger.debug("[AppCatDetailsFragment] " + message);
    }

    /**
     * Downloads the screenshots of the item into local files.
     */
    static class DownloadScreenShotsAsyncTask extends AsyncTask<Void, Void, Void> {

        /**
         * The task reaches into the fragment's fields directly, including from doInBackground.
         */
        final AppCatalogDetailsFragment fragment;

        DownloadScreenShotsAsyncTask(AppCatalogDetailsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress bar is shown and the pager hidden only when at least one screenshot
            // file is missing; with every file present, the pager stays as it was until
            // onPostExecute.
            if (!isAllFilesDownloaded()) {
                fragment.screenShotProgressBar.setVisibility(View.VISIBLE);
                fragment.viewPager.setVisibility(View.GONE);
            }
        }

        /**
         * Stops at the first missing file; with zero URLs the loop is skipped and the result is
         * true.
         */
        private boolean isAllFilesDownloaded() {
            boolean result = true;
            for (int j = 0; j < this.fragment.item.getScreenshotUrls().size(); j++) {
                File file = new File(fragment.getScreenShotFileName(j));
                if (!file.exists()) {
                    result = false;
                    return result;
                }
            }
            return result;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The index follows the URL order, so file i matches the adapter's read of file i.
            int i = 0;
            for (String url : this.fragment.item.getScreenshotUrls()) {
                // Every URL is downloaded on each run, including ones whose file already exists.
                this.fragment.processor.downloadIcon(url, fragment.getScreenShotFileName(i++));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The message makes ScreenShotAdapterUpdateListener rebuild the pager adapter from the
            // new files.
            fragment.messageBus.sendMessage(SCREEN_SHOTS_DOWNLOADED);
            this.fragment.screenShotProgressBar.setVisibility(View.GONE);
            this.fragment.viewPager.setVisibility(View.VISIBLE);
        }
    }

    final void setDefaultConfigureButtonText() {
        // Restores the normal label after the "please wait" and "launching" labels set by
        // DownloadAndExecuteConfigureUri.
        configureButton.setText(StringResourceIds.app_catalog_configure_button);
    }

    static class DownloadAndExecuteConfigureUri extends AsyncTask<Void, Void, Void> {

        final AppCatalogDetailsFragment fragment;

        private Uri configurationUri;

        DownloadAndExecuteConfigureUri(AppCatalogDetailsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The label and pressed state show progress while the URI is fetched off the UI
            // thread.
            this.fragment.configureButton.setText(StringResourceIds.app_catalog_configure_button_pleasewait);
            this.fragment.configureButton.setPressed(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // If this throws AppCatalogException, the error is logged and configurationUri
                // stays null, which onPostExecute treats as a failed download.
                configurationUri = this.fragment.appCatalogStorage.getConfigureUri(fragment.item);
            } catch (AppCatalogException e) {
                this.fragment.logger.error("[DownloadAndExecuteConfigureUri]exception", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The launching label is set even when there is no URI; the final
            // setDefaultConfigureButtonText call replaces it in every case.
            this.fragment.configureButton.setText(StringResourceIds.app_catalog_configure_button_launching);

            if (configurationUri == null) {
                this.fragment.logger.errorFormat("[AppCatDetails] error downloading configure URI");
            } else {
                Intent i = new Intent(Intent.ACTION_VIEW, configurationUri);
                // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-Activity
                // context, and the injected context is used to start it.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                try {
                    this.fragment.context.startActivity(i);
                } catch (ActivityNotFoundException e) {
                    this.fragment.logger.error("[AppCatDetails] Activity not found to handle intent for configuration URI", e);
                }
            }

            this.fragment.setDefaultConfigureButtonText();
        }
    }

    static final class UpdateDescriptionAsyncTask extends AsyncTask<Void, Void, Void> {

        final AppCatalogDetailsFragment fragment;
        private final Context context;

        UpdateDescriptionAsyncTask(AppCatalogDetailsFragment fragment, Context context) {
            this.fragment = fragment;
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            String appId = this.fragment.item.getAppId();
            // Written on the background thread and read on the UI thread in onPostExecute, after
            // doInBackground returns.
            this.fragment.descriptionString = this.fragment.appCatalogStorage.resolveUrl(appId);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Uses the application context captured when the task was created, rather than the
            // fragment's activity.
            this.fragment.updateDescription(this.context);
        }
    }

    static final class ScreenShotPagerAdapter extends PagerAdapter {

        /**
         * Holds only images that decoded successfully, in file-index order.
         */
        private final List<Drawable> screenShots = new ArrayList<Drawable>();
        private final int count;
        private final AppCatalogDetailsFragment fragment;

        ScreenShotPagerAdapter(AppCatalogDetailsFragment fragment, int screenShotsNumber) {
            this.fragment = fragment;
            this.fragment.logDebug("number of ss's: " + screenShotsNumber);
            for (int i = 0; i < screenShotsNumber; i++) {
                // createFromPath returns null for a missing or unreadable file, and that image is
                // skipped; later images move up, so three URLs with one missing file give two
                // pages.
                Drawable image = Drawable.createFromPath(fragment.getScreenShotFileName(i));
                if (image != null) {
                    screenShots.add(image);
                }
            }
            // The page count is fixed when the adapter is built; newer files need a new adapter.
            this.count = screenShots.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = (LayoutInflater) container.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.fragment.logDebug("instantiating number " + position);
            View image = inflater.inflate(LayoutIds.screenshot_view, null);
            ((ImageView) image.findViewById(ViewIds.image)).setImageDrawable(screenShots.get(position));
            // The page view is added to the container and returned as the page's key, which
            // isViewFromObject compares against.
            container.addView(image, 0);
            return image;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every existing page as removed when the data set
            // changes, so the pages are recreated.
            return POSITION_NONE;
        }
    }

    static class ScreenShotAdapterUpdateListener implements MessageListener {

        final AppCatalogDetailsFragment fragment;

        ScreenShotAdapterUpdateListener(AppCatalogDetailsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void receive(final Message2 message) throws MessageDeliveryException {
            // viewPager is null until onCreateView runs, so earlier messages are ignored; the
            // rebuild is posted to the UI thread because it changes views.
            if (this.fragment.viewPager != null) {
                UiHelper.runOnUiThread(this.fragment.getActivity(), new Runnable() {
                    public void run() {
                        fragment.setScreenShotAdapter();
                    }
                });
            }
        }
    }

    String getScreenShotFileName(int i) {
        // The parts are joined by plain concatenation with no separator, so the data folder string
        // must already end where the file name begins.
        return this.environment.getDataFolder() + this.item.getIdentityKey() + SCREENSHOT_EXTENSION + i;
    }

    /**
     * Posts to the UI thread because the state listener calls this from the message bus; the row
     * is refilled only while the fragment is visible.
     */
    final void updateInstallButtonState() {
        UiHelper.runOnUiThread(getActivity(), new Runnable() {
            @Override
            public void run() {
                if (isVisible()) {
                    uiHolder.fill(item, 0);
                }
            }
        });
    }

}
