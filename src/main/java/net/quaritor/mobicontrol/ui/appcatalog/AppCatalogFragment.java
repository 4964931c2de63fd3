/*
 * Shows the app catalog as a pull-to-refresh list split into two tabs, with search, a settings
 * screen and a details screen opened from the list. Every view update goes through
 * updateAppCatalogView, which repaints the tab labels and rebuilds the list adapter from the
 * shared AppCatalogStorage cache. That cache holds the filter, search text and app entries that
 * tabs, search and state messages all change. Install-state messages reach the list only between
 * onStart and onStop, while the listener is registered on the message bus. Entries are loaded from
 * storage in the background when the tabs are first built.
 */
package net.quaritor.mobicontrol.ui.appcatalog;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.appcatalog.AppCatalogJsonProcessor;
import net.quaritor.mobicontrol.appcatalog.AppCatalogStorage;
import net.quaritor.mobicontrol.appcatalog.AppEntry;
import net.quaritor.mobicontrol.appcatalog.AppInstallState;
import net.quaritor.mobicontrol.appcatalog.AppType;
import net.quaritor.mobicontrol.storage.DeviceEnvironment;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.notification.NotificationMessageManager;
import net.quaritor.mobicontrol.resources2.AnimationResources;
import net.quaritor.mobicontrol.resources2.DrawableIds;
import net.quaritor.mobicontrol.resources2.LayoutIds;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.resources2.ViewIds;
import net.quaritor.mobicontrol.ui.OnSearchUpdate;
import net.quaritor.mobicontrol.ui.TitleBarManager;
import net.quaritor.mobicontrol.ui.UiHelper;
import net.quaritor.mobicontrol.ui.widget.ListRefreshListener;
import net.quaritor.mobicontrol.ui.widget.RefreshableListView;

import org.jetbrains.annotations.NotNull;

public class AppCatalogFragment extends ListFragment implements TabHost.OnTabChangeListener {
    /**
     * The constants come from AppType ids and are passed to TabHost.setCurrentTab, so they serve
     * both as app-type ids and as tab indexes.
     */
    public static final int MARKET_TAB = AppType.APP_TYPE_CONSUMER.id;
    public static final int ENTERPRISE_TAB = AppType.APP_TYPE_ENTERPRISE.id;

    @Inject
    Logger logger;

    @Inject
    AppCatalogStorage appCatalogStorage;

    /**
     * Starts catalog downloads on pull-to-refresh and refreshes install status in refreshComplete.
     */
    @Inject
    CatalogProcessor catalogProcessor;

    @Inject
    private MessageBus messageBus;

    @Inject
    private DeviceEnvironment environment;

    @Inject
    private AppCatalogJsonProcessor jsonProcessor;

    private Context context;

    private ApplicationCatalogAdapter applicationCatalogAdapter;

    private LayoutInflater inflater;

    private final OnSearchUpdate searchListener = new AppCatOnSearchUpdate();

    private final View.OnClickListener settingsListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                    .beginTransaction();

            final AppCatalogSettingFragment appCatalogSettingFragment = new AppCatalogSettingFragment();
            appCatalogSettingFragment.setRetainInstance(true);
            UiHelper.replaceFragment(transaction, appCatalogSettingFragment, logger);
        }
    };

    /**
     * Kept across view re-creation; after onCreateView it is never null, because an empty Bundle
     * stands in when the system gives none.
     */
    private Bundle savedInstanceState;

    /**
     * Static reference to the fragment whose view was created last; it is set in onCreateView and
     * never cleared.
     */
    private static AppCatalogFragment singleton;

    @Inject
    private NotificationMessageManager notificationMessageManager;

    /**
     * Built in onActivityCreated and registered or unregistered on the message bus in onStart and
     * onStop.
     */
    private AppCatalogStateChangeListener appCatalogStateChangeListener;

    public static AppCatalogFragment getSingleton() {
        return singleton;
    }

    private TabHost tabHost;

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The UiUpdater callback sends each install-state message to changeEntryStateAndRefresh,
        // which updates the cached entry and redraws the list if visible.
        appCatalogStateChangeListener = new AppCatalogStateChangeListener(getActivity(), logger, notificationMessageManager, catalogProcessor, appCatalogStorage,
                new AppCatalogStateChangeListener.UiUpdater() {
                    @Override
                    public void onEntryStateChanged(final String itemKey, final AppInstallState installState) {
                        changeEntryStateAndRefresh(itemKey, installState);
                    }
                });

    }

    public AppCatalogFragment() {
        // Members are injected in the constructor, so logger, storage and the processors already
        // exist when lifecycle callbacks such as onActivityCreated use them.
        BaseApplication.getInjector().injectMembers(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        final TitleBarManager titleBarManager = UiHelper.getTitleBarManager(getActivity());
        titleBarManager.setTitle(StringResourceIds.app_catalog_title);
        titleBarManager.setSettingsButton(DrawableIds.ic_settings, settingsListener);
        titleBarManager.setSearchButton(DrawableIds.ic_search, searchListener, StringResourceIds.app_catalog_search_hint);
        // Repaints tab counts and the list each time the fragment returns, for example after
        // leaving the settings or details screen.
        updateAppCatalogView();

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            this.savedInstanceState = savedInstanceState;
        }

        if (this.savedInstanceState == null) {
            this.savedInstanceState = new Bundle();
        }

        final Activity activity = getActivity();
        // context and inflater must be assigned before setupTabs, because newTab and the tab
        // labels use both.
        context = activity.getApplicationContext();
        singleton = this;
        this.inflater = inflater;
        final View result = this.inflater.inflate(LayoutIds.fragment_application_catalog, container, false);
        tabHost = (TabHost) result.findViewById(android.R.id.tabhost);
        final ListView tempListView = (ListView) result.findViewById(android.R.id.list);
        // setupTabs runs before the tab-change listener is set on the last lines, so the initial
        // setCurrentTab does not reach onTabChanged and does not toggle the cache filter.
        setupTabs();

        pullToRefreshListView = (RefreshableListView) tempListView;
        final TextView refreshCaption = (TextView) pullToRefreshListView.getPullContentView().findViewById(ViewIds.pull_text);
        final ImageView refreshImage = (ImageView) pullToRefreshListView.getPullContentView().findViewById(ViewIds.pull_arrow);

        final Animation rotate = AnimationUtils.loadAnimation(activity, AnimationResources.flip);
        final Animation rotateBack = AnimationUtils.loadAnimation(activity, AnimationResources.flip_back);

        // The caption and arrow flip between release-to-refresh and pull-to-refresh as the list is
        // pulled or retracted.
        pullToRefreshListView.setListRefreshListener(new ListRefreshListener() {
            @Override
            public void onPulledFully() {
                refreshCaption.setText(getString(StringResourceIds.release_to_refresh));
                refreshImage.startAnimation(rotate);
            }

            @Override
            public void onRetract() {
                refreshCaption.setText(getString(StringResourceIds.pull_to_refresh));
                refreshImage.clearAnimation();
                refreshImage.startAnimation(rotateBack);
            }

            @Override
            public void onRefreshRequested() {
                // Only starts the download; the list's refreshing state ends when refreshComplete
                // runs.
                catalogProcessor.downloadApplicationCatalog();

                refreshImage.clearAnimation();
            }
        });

        final TitleBarManager titleBarManager = UiHelper.getTitleBarManager(activity);
        titleBarManager.resetButtons();
        this.setRetainInstance(true);
        tabHost.setOnTabChangedListener(this);

        return result;
    }

    private void setupTabs() {
        tabHost.setup();
        // The labels start with a count of 0; updateTabHighlights later fills in the real counts
        // from the cache.
        final TabHost.TabSpec market = newTab(context.getString(StringResourceIds.GooglePlay, 0), ViewIds.tab_1);
        final TabHost.TabSpec enterprise = newTab(context.getString(StringResourceIds.Enterprise, 0), ViewIds.tab_2);

        tabHost.addTab(market);
        tabHost.addTab(enterprise);

        // Read from the cache filter state before the background load runs: filtering maps to
        // MARKET_TAB, otherwise ENTERPRISE_TAB.
        final int selectedTabId = getSelectedTab();

        // Copies the stored items into the in-memory cache off the UI thread, then rebuilds the
        // view on the UI thread in onPostExecute.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(final Void... voids) {

                appCatalogStorage.getCache().setApps(appCatalogStorage.getStoredItems());
                return null;

            }

            @Override
            protected void onPostExecute(final Void aVoid) {
                updateAppCatalogView();

            }
        }.execute((Void[]) null);

        if (appCatalogStorage.getCache().isFiltering() && selectedTabId != MARKET_TAB) {
            appCatalogStorage.getCache().toggleFilter();
        }

        tabHost.setCurrentTab(selectedTabId);
    }

    private int getSelectedTab() {
        return appCatalogStorage.getCache().isFiltering()
                ? MARKET_TAB : ENTERPRISE_TAB;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so install-state messages reach the list only
        // while the fragment is started.
        messageBus.registerListener(AppCatalogStateChangeListener.DESTINATIONS, appCatalogStateChangeListener);
    }

    @Override
    public void onStop() {
        super.onStop();

        final TitleBarManager titleBarManager = UiHelper.getTitleBarManager(getActivity());
        titleBarManager.disableSearchButton();
        titleBarManager.disableSettingsButton();

        messageBus.unregisterListener(AppCatalogStateChangeListener.DESTINATIONS, appCatalogStateChangeListener);
    }

    private TabHost.TabSpec newTab(final String tagName, final int tabContentId) {
        Log.d("soti", "buildTab(): tag=" + tagName);
        final TabHost.TabSpec tabSpec = tabHost.newTabSpec(tagName);
        tabSpec.setContent(tabContentId);

        // Each tab gets its own inflated indicator view whose tabName text is later rewritten with
        // counts.
        final View tabIndicatorView = inflater.inflate(LayoutIds.app_catalog_tabs_indicator, null);
        final TextView tv = (TextView) tabIndicatorView.findViewById(ViewIds.tabName);
        tv.setText(tagName);
        tabSpec.setIndicator(tabIndicatorView);
        return tabSpec;
    }

    @Override
    public void onTabChanged(final String tabId) {
        Log.d("soti", "[AppCatalog] Tab changed to: " + tabId);

        // Each tab switch flips the cache filter. With two tabs the filter state follows the tab,
        // and getSelectedTab reads the current tab back from that state.
        appCatalogStorage.getCache().toggleFilter();

        updateAppCatalogView();
    }


    /**
     * Pull-to-refresh is disabled while search is open. Each search text change is stored in the
     * cache and rebuilds the list.
     */
    private class AppCatOnSearchUpdate implements OnSearchUpdate {
        @Override
        public void searchStarted() {
            pullToRefreshListView.setPullEnabled(false);
        }

        @Override
        public void searchClosed() {
            pullToRefreshListView.setPullEnabled(true);
        }

        @Override
        public void searchTextUpdated(final String text) {
            appCatalogStorage.getCache().setSearchText(text);
            updateAppCatalogView();
        }

    }


    final void updateAppCatalogView() {
        // Tab labels are refreshed before the adapter is rebuilt, so the shown counts come from
        // the same cache state as the list.
        updateTabHighlights(tabHost.getCurrentTab());
        updateListAdapter();
    }

    private void updateTabHighlights(final int currentTabId) {
        // consumerTabId is 1 whenever tab 0 is current. For example, current tab 0 gives
        // consumerTabId 1, so tab 0 gets SelectedTabIndicator and tab 1 gets
        // AppCatalogTabBackground. Current tab 1 gives the reverse.
        final int consumerTabId = ((currentTabId == 1) ? 0 : 1);

        final TabWidget tabWidget = tabHost.getTabWidget();
        final TextView marketTab = (TextView) tabWidget.getChildAt(0).findViewById(ViewIds.tabName);
        // Tab 0 shows the consumer count and tab 1 the non-consumer count, both formatted into
        // their label strings.
        marketTab.setText(context.getString(StringResourceIds.GooglePlay,
                    appCatalogStorage.getCache().getConsumerCount()));

        tabWidget.getChildAt(0).findViewById(ViewIds.selectionIndicator)
                .setBackgroundResource(consumerTabId != 0 ? net.quaritor.mobicontrol.resources2.DrawableIds.SelectedTabIndicator
                        : net.quaritor.mobicontrol.resources2.DrawableIds.AppCatalogTabBackground);

        final TextView enterpriseTab = (TextView) tabWidget.getChildAt(1).findViewById(ViewIds.tabName);
        enterpriseTab
                .setText(context.getString(StringResourceIds.Enterprise,
                        appCatalogStorage.getCache().getNonConsumerCount()));
        tabWidget.getChildAt(1).findViewById(ViewIds.selectionIndicator)
                .setBackgroundResource((consumerTabId != 0) ? DrawableIds.AppCatalogTabBackground : DrawableIds.SelectedTabIndicator);
    }

    private void changeEntryState(@NotNull final String itemKey, final AppInstallState installState) {
        final Optional<AppEntry> appEntry = appCatalogStorage.getCache().findAppById(itemKey);

        // An unknown item key leaves the cache unchanged, and the list is still refreshed
        // afterwards.
        if (appEntry.isPresent()) {
            final AppEntry entry = appEntry.get();
            entry.setStatus(installState);

        }
    }

    void changeEntryStateAndRefresh(@NotNull final String itemKey, final AppInstallState installState) {

        changeEntryState(itemKey, installState);

        refreshEntries();
    }

    private void refreshEntries() {
        // Only the existing adapter is notified; entries are not re-sorted or re-filtered until
        // updateAppCatalogView rebuilds the adapter.
        if (isVisible()) {
            applicationCatalogAdapter.notifyDataSetChanged();
        }
    }

    RefreshableListView pullToRefreshListView;

    private void updateListAdapter() {

        final FragmentActivity activity = getActivity();

        // Without an attached activity, for example when a background callback arrives after
        // detach, nothing is rebuilt and no message is sent.
        if (activity != null) {
            logger.debug("[AppCatalogFragment][updateListAdapter] Updating view");
            // Builds a new adapter each time from the cached apps, sorted and filtered by the
            // flags that the settings screen saved to storage.
            applicationCatalogAdapter = new ApplicationCatalogAdapter(activity,
                    appCatalogStorage.getCache().getSortedApps(
                            appCatalogStorage.getSortFlag(),
                            appCatalogStorage.getFilterFlag()), messageBus,
                    environment,
                    jsonProcessor.getSashText()
            );

            setListAdapter(applicationCatalogAdapter);
            // Sent after every rebuild so that listeners can recount unread items.
            messageBus.sendMessage(Message2.create("net.quaritor.mobicontrol.UNREAD_NUMBER_CHANGED"));
        }
    }

    @Override
    public void onListItemClick(final ListView l, final View showListView, final int filterFlag, final long filterBit) {

        // Here filterFlag holds the clicked row position, so row 0, the pull-to-refresh header,
        // opens nothing.
        if (filterFlag != 0) {
            final FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                    .beginTransaction();

            final AppCatalogDetailsFragment appCatalogDetailsFragment = createDetailsFragment(filterFlag);
            appCatalogDetailsFragment.setRetainInstance(true);
            UiHelper.replaceFragment(transaction, appCatalogDetailsFragment, logger);
        }
    }

    private AppCatalogDetailsFragment createDetailsFragment(final int filterFlag) {
        // the list's first row is the pull-to-refresh header, hence the offset
        final AppEntry entry = applicationCatalogAdapter.getItem(filterFlag - 1);
        if (entry != null) {
            final AppCatalogDetailsFragment appCatalogDetailsFragment = new AppCatalogDetailsFragment();
            appCatalogDetailsFragment.setItem(entry);
            // Opening the details screen marks the entry as read in storage.
            appCatalogStorage.markItemAsRead(entry);
            return appCatalogDetailsFragment;
        }

        throw new IllegalStateException("[AppCatalogFragment][createDetailsFragment]Received entry is null");
    }

    public void refreshComplete() {
        // Checked here before the status update and again inside the Runnable, because the
        // fragment may be paused before the Runnable runs on the UI thread.
        if (isResumed()) {
            catalogProcessor.updateInstallationStatus();

            UiHelper.runOnUiThread(getActivity(), new Runnable() {
                @Override
                public void run() {
                    if (isResumed()) {
                        updateAppCatalogView();
                        pullToRefreshListView.refreshComplete();
                    }
                }
            });
        }
    }

}
