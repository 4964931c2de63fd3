/*
 * Shows the content library settings screen with three lists: an action list that downloads or
 * deletes documents, a single-choice sort list and a multiple-choice filter list. The chosen sort
 * row, a bit mask for the fixed filters and a set of label filters live in fields. onCreateView
 * builds the action and sort lists, onStart builds the filter list from fixed entries plus stored
 * labels, and onResume loads the stored values into the fields and check marks. Click handlers
 * only change the fields, and onStop writes all three to ContentManagementStorage.
 */
package net.quaritor.mobicontrol.ui.contentmanagement;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.contentmgmt.ContentDownloader;
import net.quaritor.mobicontrol.contentmgmt.ContentInfo;
import net.quaritor.mobicontrol.contentmgmt.ContentManagementStorage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.resources2.LayoutIds;
import net.quaritor.mobicontrol.resources2.ListResources;
import net.quaritor.mobicontrol.resources2.PluralIds;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.resources2.ViewIds;
import net.quaritor.mobicontrol.ui.UiHelper;
import net.quaritor.mobicontrol.ui.views.Utilities;
import net.quaritor.mobicontrol.bf.collect.FluentList;
import net.quaritor.mobicontrol.util.functional.function.Transformer;

/**
 * Content Management Setting fragment.
 */
public class ContentLibrarySettingFragment extends Fragment {

    /**
     * Assigned in loadFilters during onStart, not in onCreateView; populateSettings in onResume
     * relies on it already being set.
     */
    private ListView filterList;
    private ListView sortList;

    @Inject
    Logger logger;

    @Inject
    private ContentManagementStorage storage;

    @Inject
    private Provider<ContentDownloader> contentFileHandlerProvider;

    /**
     * Bit for each fixed filter row, indexed by row position: row 0 toggles 1, row 1 toggles 2,
     * row 2 toggles 4. Rows at or past this array's length are label rows and go through
     * activeFilters instead.
     */
    static final int[] FILTER_BIT = {1, 2, 4};

    /**
     * Label texts whose rows are checked; populateSettings replaces this with the stored set.
     */
    Set<String> activeFilters = Collections.emptySet();
    /**
     * Row index of the chosen sort entry, which is also the id handed to storage as the sort
     * order.
     */
    int sortFlag;
    /**
     * OR of the FILTER_BIT values of the checked fixed rows; for example, rows 0 and 2 checked
     * gives 1 | 4 = 5.
     */
    int filterFlag;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @Inject fields before any view or lifecycle callback uses logger, storage or
        // the downloader provider.
        BaseApplication.getInjector().injectMembers(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(LayoutIds.fragment_content_management_setting, container, false);

        ListView contentList = (ListView) contentView.findViewById(ViewIds.cm_action_list);

        ArrayAdapter<String> actionListAdapter = new ArrayAdapter<>(getActivity(), LayoutIds.list_item_simple_1, getResources().getStringArray(ListResources.cm_options));
        contentList.setAdapter(actionListAdapter);

        contentList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row position picks the action: 0 downloads, 1 deletes on-demand files, and
                // any other row does nothing.
                if (i == 0) {
                    downloadAllDocuments();
                } else if (i == 1) {
                    deleteAllDocuments();
                }
            }
        });
        contentList.setClickable(true);
        Utilities.setListViewHeightBasedOnChildren(contentList);

        sortList = (ListView) contentView.findViewById(ViewIds.cm_sort_list);

        ArrayAdapter<String> sortListAdapter = new ArrayAdapter<>(getActivity(), LayoutIds.list_item_single_choice, android.R.id.text1, getResources().getStringArray(ListResources.cm_sort_list_entries));
        sortList.setAdapter(sortListAdapter);

        sortList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The clicked row index is kept as the sort id. populateSettings checks the row
                // equal to getSortOrder().getID(), so the sort entries must stay in the same order
                // as the stored ids.
                sortFlag = i;
                logger.debugFormat("[%s] sortFlag = %x ", ContentLibrarySettingFragment.this.getClass(), sortFlag);
            }
        });
        // Single choice mode makes the setItemChecked call in populateSettings clear any
        // previously checked row.
        sortList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);


        Utilities.setListViewHeightBasedOnChildren(sortList);
        return contentView;
    }


    @Override
    public void onStart() {
        super.onStart();
        // The filter rows are rebuilt on every start, so labels added to storage since the last
        // visit show up. getView() here is the view returned by onCreateView.
        loadFilters(getView());
    }

    @Override
    public void onResume() {
        super.onResume();
        UiHelper.getTitleBarManager(getActivity()).setTitle(StringResourceIds.content_management_settings_title);
        // Runs after onStart's loadFilters, so filterList already holds the current rows when
        // their check states are restored.
        populateSettings();
    }

    private void loadFilters(View view) {
        final Set<String> labels = storage.getLabels();
        final List<String> filterItems = new ArrayList<>();
        // The fixed entries come first. The split at FILTER_BIT.length lines up with the rows only
        // while this resource array has as many entries as FILTER_BIT.
        filterItems.addAll(Arrays.asList(getResources().getStringArray(ListResources.cm_filter_list_entries)));

        filterItems.addAll(labels);

        filterList = (ListView) view.findViewById(ViewIds.cm_filter_list);
        ArrayAdapter<String> filterListAdapter = new ArrayAdapter<>(getActivity(), LayoutIds.list_item_multiple_choice, android.R.id.text1, filterItems);
        filterList.setAdapter(filterListAdapter);
        filterList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        filterList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                if (position < FILTER_BIT.length) { // static menu
                    // XOR flips only this row's bit: with filterFlag 5, clicking row 2 gives 5 ^ 4
                    // = 1, and clicking it again restores 5.
                    filterFlag ^= FILTER_BIT[position];
                    logger.debugFormat("[%s] filterFlag = %x ", ContentLibrarySettingFragment.this.getClass(), filterFlag);
                } else { // handling labels
                    // For label rows, the row text itself is the key in activeFilters, so a first
                    // click adds it and a second click removes it.
                    String filter = (String) adapter.getAdapter().getItem(position);
                    if (activeFilters.contains(filter)) {
                        activeFilters.remove(filter);
                    } else {
                        activeFilters.add(filter);
                    }
                    logger.debugFormat("[%s] clicked on filter = (%s) ", ContentLibrarySettingFragment.this.getClass(), filter);
                }
            }
        });

        Utilities.setListViewHeightBasedOnChildren(filterList);
    }


    private void populateSettings() {
        // The stored sort id is used directly as the row index in the sort list.
        sortFlag = storage.getSortOrder().getID();
        sortList.setItemChecked(sortFlag, true);
        filterFlag = storage.getFilterFlag();
        activeFilters = storage.getActiveFilters();
        // A fixed row is checked when its bit is set: mask 3 checks rows 0 and 1 and leaves row 2
        // unchecked. A label row is checked when its text is in the stored set.
        for (int i = 0; i < filterList.getAdapter().getCount(); i++) {
            if (i < FILTER_BIT.length) {
                filterList.setItemChecked(i, (filterFlag & FILTER_BIT[i]) == FILTER_BIT[i]);
            } else {
                String item = (String) filterList.getAdapter().getItem(i);
                filterList.setItemChecked(i, activeFilters.contains(item));
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Selections reach storage only here, each time the fragment stops, so a change is not
        // stored before then.
        storage.setFilterFlag(filterFlag);
        storage.setSortOrder(sortFlag);
        storage.setActiveFilters(activeFilters);
    }

    /**
     * Removes the on-demand files through storage and reports how many went. The count both
     * selects the plural string and fills its placeholder.
     */
    final void deleteAllDocuments() {
        final int filesDeleted = storage.deleteOnDemandFiles();
        Toast.makeText(getActivity(),
                getResources().getQuantityString(PluralIds.cm_cleared_cache, filesDeleted, filesDeleted),
                Toast.LENGTH_SHORT
        ).show();
    }

    /**
     * Takes a new downloader from the provider on each call and queues the files in a single
     * enqueueAll call. A false result is shown as a not-enough-space toast. An IOException is only
     * logged, with nothing shown to the user.
     */
    final void downloadAllDocuments() {
        final List<ContentInfo> files = storage.getAllFiles();
        final ContentDownloader downloadManager = contentFileHandlerProvider.get();
        try {
            // Download only files whose stored size differs from the actual size
            boolean enqueueSuccessful = downloadManager.enqueueAll(FluentList.fromCollection(files).filter(new Transformer<Boolean, ContentInfo>() {
                @Override
                public Boolean transform(final ContentInfo element) {
                    return hasDifferentSize(element);
                }

                private boolean hasDifferentSize(final ContentInfo element) {
                    // A file is queued when the two sizes differ; for example, a stored size of
                    // 2048 and an actual size of 0 queues it, and equal sizes skip it.
                    return element.getFileSize() != element.getActualSize();
                }
            }).toUnmodifiableList(), false);
            if (!enqueueSuccessful) {
                downloadManager.showToast(getActivity(), StringResourceIds.error_not_enough_space);
            }
        } catch (final IOException e) {
            logger.error("[ContentManagementFragment][downloadAllDocuments] Failed to start download", e);
        }
    }
}
