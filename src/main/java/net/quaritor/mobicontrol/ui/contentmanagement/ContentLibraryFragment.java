/*
 * Shows one folder of the content library as a pull-to-refresh list and keeps that list and its
 * download counters current while files sync and download. The rows come from storage.listChildren
 * for currentFolderId, and the folder is changed by tapping a folder row or pressing back. Status
 * callbacks arrive through ContentLibraryStatusListener from onStart until onStop, and they update
 * storage and the download queue entries. UI refreshes go through a Handler: MSG_UPDATE_LIST_VIEW
 * reloads the folder, and MSG_INVALIDATE_ADAPTER redraws the rows at most once per UPDATE_DELAY.
 * The current folder id survives recreation through the saved instance state.
 */
package net.quaritor.mobicontrol.ui.contentmanagement;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;

import edu.umd.cs.findbugs.annotations.SuppressWarnings;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.contentmgmt.ContentInfo;
import net.quaritor.mobicontrol.contentmgmt.ContentLibraryStatusListener;
import net.quaritor.mobicontrol.contentmgmt.ContentManagementStorage;
import net.quaritor.mobicontrol.contentmgmt.DownloadEntry;
import net.quaritor.mobicontrol.contentmgmt.DownloadQueue;
import net.quaritor.mobicontrol.contentmgmt.DownloadStatus;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.resources2.AnimationResources;
import net.quaritor.mobicontrol.resources2.ColorResources;
import net.quaritor.mobicontrol.resources2.DimenResources;
import net.quaritor.mobicontrol.resources2.DrawableIds;
import net.quaritor.mobicontrol.resources2.LayoutIds;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.resources2.StyleResIds;
import net.quaritor.mobicontrol.resources2.ViewIds;
import net.quaritor.mobicontrol.ui.OnSearchUpdate;
import net.quaritor.mobicontrol.ui.SashText;
import net.quaritor.mobicontrol.ui.TitleBarManager;
import net.quaritor.mobicontrol.ui.UiHelper;
import net.quaritor.mobicontrol.ui.widget.RefreshableListView;
import net.quaritor.mobicontrol.util.Preconditions2;

/**
 * The suppression is needed because the injected fields are filled by the injector in the
 * constructor and in onAttach, not by assignments in the constructor.
 */
@SuppressWarnings("UWF_FIELD_NOT_INITIALIZED_IN_CONSTRUCTOR")
public class ContentLibraryFragment extends ListFragment implements BackKeyOverrideHandler,
        ContentLibraryCallback, DocumentClickListener, PullToRefreshListener.OnRefresh {

    private static final long MB_100_SEC_BUFFER = 100 * 1024 * 1024;
    @Inject
    private DownloadQueue downloadManager;
    private static final int MENU_FONT_SIZE = 16;

    @Inject
    private MessageBus messageBus;

    @Inject
    Logger logger;

    @Inject
    ContentManagementStorage storage;

    TextView downloadedCount;
    TextView queuedCount;
    TextView filteredCount;

    /**
     * Holds the rows currently shown, whether they are folder children or search results;
     * onListItemClick reads list position n as index n - 1 here.
     */
    List<ContentInfo> listItems;
    ContentLibraryAdapter adapter;
    /**
     * Together with topPosition, this is the scroll position: the first visible row and its top
     * offset in pixels. Both are recorded only when scrolling stops, and returnToLastPosition
     * restores them.
     */
    int listViewPosition;
    int topPosition;
    /**
     * Folder id 0 is the root: handleBackKey does not go up from it, and it is also the fallback
     * when a folder is missing from storage.
     */
    long currentFolderId = 0;

    @Inject
    private Context context;

    @Inject
    private ContentLibraryStatusListener contentLibraryStatusListener;

    @Inject
    private ContentLibraryHelper contentLibraryHelper;

    /**
     * The storage entry for the folder being shown; when it is null the title bar shows the
     * generic content management title.
     */
    private ContentInfo currentItem;
    /**
     * Delay in milliseconds before a queued adapter redraw runs.
     */
    private static final int UPDATE_DELAY = 330;
    private static final int MSG_UPDATE_LIST_VIEW = 1;
    private static final int MSG_INVALIDATE_ADAPTER = 2;

    public static final String CURRENT_FOLDER = "currentFolder";
    private SashText sashText;

    RefreshableListView fileList;

    public ContentLibraryFragment() {
        // Injection happens here and again in onAttach, so the injected fields exist before any
        // lifecycle method runs.
        BaseApplication.getInjector().injectMembers(this);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(CURRENT_FOLDER, currentFolderId);
    }

    /**
     * Does nothing when there is no title bar manager or the fragment is detached, because
     * getString needs the activity.
     */
    private void updateTitleBar(final TitleBarManager titleBarManager) {
        if (titleBarManager != null && getActivity() != null) {
            final String title = currentItem == null ? getActivity().getString(StringResourceIds.content_management_title)
                    : currentItem.getFriendlyName();
            titleBarManager.setTitle(title);
        }
    }

    @Override
    public void syncStart(final int fileCount, final long totalSize) {
        storage.setNewItemIndicator(false);
        updateLastSynStatus();
    }

    @Override
    public void syncEnd() {
        storage.setNewItemIndicator(true);

        fileList.refreshComplete();
        updateLastSynStatus();
        updateListView(currentFolderId);
        // added this to show the unread count while sync end
        messageBus.sendMessage(Message2.create("net.quaritor.mobicontrol.UNREAD_NUMBER_CHANGED"));
    }

    @Override
    public void onDisconnect() {
        logger.debug("[ContentManagementFragment][onDisconnect]!!! Disconnected, cleaning downloads");
        // Only schedules a redraw, so the rows show the queue entries in their current state.
        updateItemsInListView();
    }

    @Override
    public void onConnect() {
        // nothing to do
    }

    @Override
    public void blockReceived(final int jobId, final int blockNumber, final long blockCount, final long blockSize, final long blockOffset) {
        final DownloadEntry downloadEntry = downloadManager.findEntry(jobId, blockNumber);
        if (downloadEntry != null) {
            updateDownloadInfo(downloadEntry, blockCount, blockSize, blockOffset, jobId, blockNumber);
            updateItemsInListView();
        }
    }

    /**
     * Records progress and treats the transfer as done once blockCount reaches blockSize - 1. For
     * example, with blockSize 10 and blockCount 9 the download is complete, and the size handed on
     * is 9 * chunk size + blockOffset.
     */
    private void updateDownloadInfo(final DownloadEntry downloadEntry, final long blockCount, final long blockSize, final long blockOffset,
                                    final int jobId, final int blockNumber) {
        Preconditions2.checkNotNull(downloadEntry, "it should not be null");
        downloadEntry.setBytesDownloaded(blockCount);
        downloadEntry.setFileSize(blockSize - 1);
        if (blockCount >= blockSize - 1) {
            downloadComplete(jobId, blockNumber, (blockCount * DownloadEntry.getChunkSize()) + blockOffset, downloadEntry.isWifiOnly());
        }
    }

    /**
     * A file downloaded with the Wi-Fi-only flag that is also marked on demand opens at once;
     * other files only change state.
     */
    private void downloadComplete(final int jobId, final int blockNumber, final long fileSize, final boolean isWifi) {
        final ContentInfo item = storage.getByFileIdAndVersion(jobId, blockNumber);
        logger.debugFormat("[ContentLibraryFragment][downloadComplete] %s", item);
        if (item != null) {
            updateDownloadState(item, fileSize, DownloadStatus.Downloaded);
            updateLastSynStatus();
            if (isWifi && item.isOnDemand()) {
                contentLibraryHelper.openFile(item, this);
            }
        }
    }

    /**
     * Redraws are coalesced: while a redraw is already pending, further calls add nothing, so many
     * block callbacks within 330 ms cause a single adapter.invalidate.
     */
    private void updateItemsInListView() {
        if (!handler.hasMessages(MSG_INVALIDATE_ADAPTER)) {
            handler.sendEmptyMessageDelayed(MSG_INVALIDATE_ADAPTER, UPDATE_DELAY);
        }
    }

    @Override
    public void onDocumentDetailsClick(final ContentInfo item, final int itemId) {
        final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(AnimationResources.slide_in_right, AnimationResources.slide_out_left,
                AnimationResources.slide_in_left, AnimationResources.slide_out_right);
        UiHelper.replaceFragment(ft, createDetailsFragment(item), logger);
    }

    /**
     * The details fragment receives only the content id, under the key "id".
     */
    private static ContentLibraryDetailsFragment createDetailsFragment(final ContentInfo item) {
        final ContentLibraryDetailsFragment contentLibraryDetailFragment = new ContentLibraryDetailsFragment();
        final Bundle args = new Bundle();
        args.putLong("id", item.getContentId());
        contentLibraryDetailFragment.setArguments(args);
        return contentLibraryDetailFragment;
    }

    /**
     * Pull-to-refresh is turned off while searching. Search results replace listItems, so taps
     * index into the results, and closing the search reloads the current folder.
     */
    private final OnSearchUpdate searchListener = new OnSearchUpdate() {
        @Override
        public void searchStarted() {
            fileList.setPullEnabled(false);
        }

        @Override
        public void searchClosed() {
            fileList.setPullEnabled(true);
            updateListView(currentFolderId);
        }

        @Override
        public void searchTextUpdated(final String searchKey) {
            if (storage != null) {
                listItems = storage.searchByName(searchKey);
                setListAdapter(createListAdapter(listItems));
                updateLastSynStatus();
            }
        }
    };

    /**
     * Opens the settings screen in place of this fragment; setRetainInstance keeps that fragment
     * instance across configuration changes.
     */
    private final View.OnClickListener settingsListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            final ContentLibrarySettingFragment setFrag = new ContentLibrarySettingFragment();
            setFrag.setRetainInstance(true);
            UiHelper.replaceFragment(ft, setFrag, logger);
        }
    };

    @Override
    public boolean handleBackKey() {
        boolean handled = true;
        if (currentFolderId != 0) {

            final ContentInfo item = storage.getById(currentFolderId);
            long newFolderId = 0;
            if (item == null) {
                newFolderId = 0;
            } else {
                // The stored item's parent folder is shown; a missing item falls back to the root
                // folder 0.
                long parent = item.getParentId();
                newFolderId = parent;
            }
            updateListView(newFolderId);
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        BaseApplication.getInjector().injectMembers(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            currentFolderId = savedInstanceState.getLong(CURRENT_FOLDER);
        }
        // The inflater is wrapped in the content management theme, so the inflated views use that
        // style whatever the activity's theme is.
        final LayoutInflater contextInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity().getApplicationContext(),
                StyleResIds.MobiControl_ContentManagement));
        final View root = contextInflater.inflate(LayoutIds.fragment_content_management, null);
        downloadedCount = (TextView) root.findViewById(ViewIds.downloaded_count);
        queuedCount = (TextView) root.findViewById(ViewIds.queued_count);
        filteredCount = (TextView) root.findViewById(ViewIds.filtered_count);
        listItems = createListOfDocuments(currentFolderId);
        setListAdapter(createListAdapter(listItems));
        final ListView lv = (ListView) root.findViewById(android.R.id.list);
        // onScroll keeps only the latest position, and onScrollStateChanged copies it into the
        // fields once scrolling goes idle, so positions in mid-fling are not saved.
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int firstItem;
            private int top;
            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    listViewPosition = firstItem;
                    topPosition = top;
                }
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                // Empty scroll reports are skipped, so an empty list does not overwrite the last
                // position.
                if (visibleItemCount != 0) {
                    firstItem = firstVisibleItem;
                    final View v = view.getChildAt(0);
                    top = (v == null) ? 0 : v.getTop();
                }
            }
        });
        return root;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        sashText = new SashText();
        sashText.addText(getString(StringResourceIds.cm_new), getResources().getDimension(DimenResources.list_icon_size), Typeface.SANS_SERIF, getResources()
                .getDimension(DimenResources.sash_text_size), getResources().getColor(ColorResources.sash_text_color), getResources().getDimension(
                DimenResources.sash_offset));
        sashText.addText(getString(StringResourceIds.cm_expiring), getResources().getDimension(DimenResources.list_icon_size), Typeface.SANS_SERIF, getResources()
                .getDimension(DimenResources.sash_text_size), getResources().getColor(ColorResources.sash_text_color), getResources().getDimension(
                DimenResources.sash_offset));

    }

    @Override
    public void onStart() {
        super.onStart();
        fileList = (RefreshableListView) getListView();
        // A cache color hint of 0 (transparent) keeps a solid color from being painted behind the
        // rows while scrolling.
        fileList.setCacheColorHint(0);
        final TextView refreshText = (TextView) fileList.getPullContentView().findViewById(ViewIds.pull_text);
        final ImageView refreshImage = (ImageView) fileList.getPullContentView().findViewById(ViewIds.pull_arrow);
        registerListeners();
        fileList.setListRefreshListener(new PullToRefreshListener(context, fileList, refreshText, refreshImage, AnimationResources.flip, AnimationResources.flip_back, this));
        listItems = createListOfDocuments(currentFolderId);
        setListAdapter(createListAdapter(listItems));
        updateLastSynStatus();
    }

    /**
     * Also stores the adapter in the field that reloadDocumentList and the invalidate message use,
     * so each new list replaces that reference.
     */
    final ListAdapter createListAdapter(final List<ContentInfo> docs) {
        return (adapter = new ContentLibraryAdapter(context, docs, downloadManager, storage, sashText, this));
    }

    /**
     * The list is wrapped as unmodifiable, so the rows cannot be changed through listItems.
     */
    private List<ContentInfo> createListOfDocuments(final long parentId) {
        return (Collections.unmodifiableList(storage.listChildren(parentId)));
    }

    // update the download status
    private void updateDownloadState(final ContentInfo item, final long fileSize, final DownloadStatus state) {
        // The queue entry is found by file id and version; the redraw only happens when an entry
        // exists.
        final DownloadEntry downloadEntry = downloadManager.findEntry(item.getFileId(), item.getFileVersion());
        if (downloadEntry != null) {
            downloadEntry.setStatus(state);
            updateItemsInListView();
        }
        // Storage is updated for the Downloaded state even when the queue has no entry; the item
        // is marked selected and stamped with the current time.
        if (state == DownloadStatus.Downloaded) {
            item.setFileSize(fileSize);
            item.setSelected(true);
            item.setUpdatedDate(new Date());
            storage.updateDownloadStatus(item);
        }
    }

    /**
     * Makes this fragment the single callback of the shared status listener; unregisterListeners
     * sets it back to null.
     */
    private void registerListeners() {
        contentLibraryStatusListener.setCallback(this);
    }

    private void unregisterListeners() {
        contentLibraryStatusListener.setCallback(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacksAndMessages(null);
        UiHelper.getTitleBarManager(getActivity()).disableSearchButton();
        UiHelper.getTitleBarManager(getActivity()).disableSettingsButton();
        unregisterListeners();
    }

    /**
     * The counts are read on the calling thread, and only the text update is posted to the
     * handler. For example, 12 files with 5 downloaded are formatted into cm_downloaded_numbers as
     * (12, 5).
     */
    final void updateLastSynStatus() {
        final int totalFiles = storage.countFiles();
        final int totalDownloaded = storage.countDownloaded();
        final int queued = downloadManager.count();
        final int removed = storage.getRemovedCount();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Skipped when the fragment is detached, because getString needs the activity.
                if (getActivity() != null) {
                    final String downloaded = getString(StringResourceIds.cm_downloaded_numbers, totalFiles, totalDownloaded) + " ";
                    final String queue = String.valueOf(queued) + " ";
                    final String filter = String.valueOf(removed) + " ";
                    downloadedCount.setText(downloaded);
                    queuedCount.setText(queue);
                    filteredCount.setText(filter);
                }
            }
        });
    }

    /**
     * For MSG_UPDATE_LIST_VIEW, arg1 == 1 means a new adapter is built; postUpdateMessage always
     * sends 1. Returning true marks each message as handled.
     */
    private final Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message msg) {
            if (msg.what == MSG_UPDATE_LIST_VIEW) {
                reloadDocumentList(msg.arg1 == 1);
                updateLastSynStatus();
            } else if (msg.what == MSG_INVALIDATE_ADAPTER) {
                adapter.invalidate();
            }
            return true;
        }
    };

    private final Handler handler = new Handler(handlerCallback);

    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
        if (position == 0) {
            return;
        }
        final ContentInfo item = listItems.get(position - 1);
        final TitleBarManager titleBarManager = UiHelper.getTitleBarManager(getActivity());
        if (titleBarManager.isInSearchMode()) {
            titleBarManager.cancelSearchMode();
        }
        // Folders are navigated into; the rest are opened or downloaded.
        if (item.isFolder()) {
            // Entering a folder sets currentItem and posts a reload; a file row shows a spinner
            // only when a download actually started.
            currentItem = item;
            updateListView(item.getContentId());
        } else {
            if (openOrDownloadFile(item, this)) {
                showProgressBar(v);
            }
        }
    }

    @Override
    @SuppressWarnings("RV_RETURN_VALUE_IGNORED_BAD_PRACTICE")
    public void onResume() {
        super.onResume();
        final TitleBarManager titleBarManager = UiHelper.getTitleBarManager(getActivity());
        titleBarManager.setSearchButton(DrawableIds.ic_search, searchListener, StringResourceIds.cm_search_hint);
        titleBarManager.setSettingsButton(DrawableIds.ic_settings, settingsListener);
        updateListView(currentFolderId);
        returnToLastPosition();
    }

    private void returnToLastPosition() {
        getListView().setSelectionFromTop(listViewPosition, topPosition);
    }

    /**
     * this method is used to update the list as per the parent folder identifier.
     *
     */
    @Override
    public void updateListView(final long currentItemId) {
        logger.debugFormat("[ContentLibraryFragment][updateListView][handle] start for id:%s", currentItemId);
        currentFolderId = currentItemId;
        currentItem = storage.getById(currentItemId);
        logger.debugFormat("[ContentLibraryFragment][updateListView][handle] current Item:%s", currentItem);
        updateLastSynStatus();
        postUpdateMessage();
        logger.debug("[ContentLibraryFragment][updateListView][handle] end");
    }

    @Override
    public void updateListView() {
        currentItem = storage.getById(currentFolderId);
        if (currentItem == null) {
            currentItem = storage.getById(0);
            logger.debugFormat("[ContentLibraryFragment][updateListView] update %s", currentItem);
        }
        postUpdateMessage();
    }

    private void postUpdateMessage() {
        // This message is sent without delay or coalescing, so each call queues one full reload
        // with a new adapter.
        final Message msg = handler.obtainMessage(MSG_UPDATE_LIST_VIEW, 1, 0);
        handler.sendMessage(msg);
    }

    private void openFile(final ContentInfo item) {
        contentLibraryHelper.openFile(item, this);
    }

    /**
     * open or download file procedure
     *
     * @return true if a download was started
     */
    public boolean openOrDownloadFile(final ContentInfo item, final Fragment fragment) {
        boolean res = false;
        // Opening an already downloaded file returns false, so no progress spinner is shown for
        // it.
        if (item.isDownloadComplete()) { // file downloaded
            openFile(item);
        } else {
            res = contentLibraryHelper.startDownload(item, fragment);
        }
        return res;
    }

    @Override
    public void startRefresh() {
        // Only sends the device info request over the message bus; the list updates when syncEnd
        // arrives.
        Toast.makeText(context, StringResourceIds.cm_synchronizing, Toast.LENGTH_SHORT).show();
        messageBus.sendMessage(Message2.create("net.quaritor.mobicontrol.SEND_DEVICE_INFO"));
    }

    /**
     * true builds a new adapter, and false hands the new list to the existing adapter. After
     * either, the title, scroll position and counters are refreshed.
     */
    final void reloadDocumentList(final boolean dataSetChanged) {
        updateTitleBar(UiHelper.getTitleBarManager(getActivity()));
        listItems = createListOfDocuments(currentFolderId);
        logger.debugFormat("[ContentLibraryFragment][reloadDocumentList] items:%s", listItems);
        if (dataSetChanged) {
            setListAdapter(createListAdapter(listItems));
        } else {
            adapter.updateAdapter(listItems);
        }
        returnToLastPosition();
        updateLastSynStatus();
    }

    private void showProgressBar(final View v) {
        // The row view must contain these two views. The spinner is indeterminate because no byte
        // counts are known yet, and it takes the description's place.
        final ProgressBar bar = (ProgressBar) v.findViewById(ViewIds.progress);
        final TextView description = (TextView) v.findViewById(ViewIds.cm_file_description);
        bar.setIndeterminate(true);
        description.setVisibility(View.GONE);
        bar.setVisibility(View.VISIBLE);

    }

}
