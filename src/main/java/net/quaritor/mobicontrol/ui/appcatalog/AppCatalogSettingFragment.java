/*
 * Lets the user pick one sort order and any mix of filters for the app catalog, and saves both to
 * AppCatalogStorage when the fragment stops. Rows are clicked in a single-choice sort list and a
 * multiple-choice filter list, which update sortFlag and filterFlag in memory. onResume reloads
 * both flags from storage and checks the matching rows, so stored values win over unsaved clicks
 * each time the screen resumes. AppCatalogFragment later reads the saved flags when it rebuilds
 * its list.
 */
package net.quaritor.mobicontrol.ui.appcatalog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.appcatalog.AppCatalogStorage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.resources2.LayoutIds;
import net.quaritor.mobicontrol.resources2.ListResources;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.resources2.ViewIds;
import net.quaritor.mobicontrol.ui.TitleBarManager;
import net.quaritor.mobicontrol.ui.UiHelper;
import net.quaritor.mobicontrol.ui.views.Utilities;

public class AppCatalogSettingFragment extends Fragment {
    /**
     * One bit per filter row, by position: row 0 is bit 1, row 3 is bit 8. The checked filters are
     * stored together as the sum of their bits.
     */
    static final int[] FILTER_BIT = new int[] {
            1,
            2,
            4,
            8
    };

    /**
     * The clicked row position in the sort list, stored as-is as the sort flag.
     */
    int sortFlag;
    int filterFlag;

    private ListView sortList;

    private ListView filterList;

    @Inject
    private AppCatalogStorage appCatalogStorage;

    @Inject
    Logger logger;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Members are injected here, before onCreateView and onResume use the logger and storage.
        BaseApplication.getInjector().injectMembers(this);
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View view = inflater.inflate(LayoutIds.fragment_application_catalog_setting, container, false);
        sortList = (ListView) view.findViewById(ViewIds.ac_sort_list);
        final ArrayAdapter<CharSequence> sortAdapter =
                new ArrayAdapter<CharSequence>(getActivity(), LayoutIds.list_item_single_choice, android.R.id.text1,
                        this.getResources().getStringArray(ListResources.ac_sort_list_entries));
        sortList.setAdapter(sortAdapter);
        sortList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AdapterView<?> arg0,
                                            final View arg1, final int position, final long arg3) {

                        sortFlag = position;
                        logger.debugFormat("[%s] sortFlag = %x ", AppCatalogSettingFragment.this.getClass(), sortFlag);
                    }
                });
        sortList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Sizes the list to all its rows, so it shows every row without scrolling on its own.
        Utilities.setListViewHeightBasedOnChildren(sortList);

        filterList = (ListView) view.findViewById(ViewIds.ac_filter_list);
        final ArrayAdapter<CharSequence> filterAdapter =
                new ArrayAdapter<CharSequence>(getActivity(), LayoutIds.list_item_multiple_choice,
                        android.R.id.text1,
                        this.getResources().getStringArray(ListResources.ac_filter_list_entries));
        filterList.setAdapter(filterAdapter);
        filterList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        filterList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AdapterView<?> arg0,
                                            final View arg1, final int position, final long arg3) {

                        // XOR flips only the clicked row's bit. For example, filterFlag 5 (rows 0
                        // and 2) with row 2 clicked gives 5 ^ 4 = 1.
                        filterFlag = filterFlag ^ FILTER_BIT[position];
                        logger.debugFormat("[%s] filterFlag = %x ", AppCatalogSettingFragment.this.getClass(), filterFlag);
                    }
                });

        Utilities.setListViewHeightBasedOnChildren(filterList);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        final TitleBarManager titleBarManager = UiHelper.getTitleBarManager(getActivity());
        titleBarManager.setTitle(StringResourceIds.app_catalog_settings_title);

        // Runs after onCreateView, so both lists exist when rows are checked.
        populateSettings();


    }

    private void populateSettings() {
        sortFlag = appCatalogStorage.getSortFlag();
        filterFlag = appCatalogStorage.getFilterFlag();

        // The sort flag is used directly as a row position in the sort list.
        sortList.setItemChecked(sortFlag, true);
        for (int i = 0; i < FILTER_BIT.length; i++) {
            // A row is checked only when its bit is set. With flag 5, rows 0 and 2 are checked and
            // rows 1 and 3 are not.
            filterList
                    .setItemChecked(i, (filterFlag & FILTER_BIT[i]) == FILTER_BIT[i]);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Flags are saved only here, so changes take effect once the screen stops, for example on
        // navigating back to the catalog.
        appCatalogStorage.setFilterFlag(filterFlag);
        appCatalogStorage.setSortFlag(sortFlag);
    }
}
