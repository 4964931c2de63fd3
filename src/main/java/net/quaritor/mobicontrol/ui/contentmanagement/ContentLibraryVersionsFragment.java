/*
 * Lists the stored versions of one content file, with a radio mark on the version currently
 * viewed, and lets the user pick another. onStart reads "fileId" and "fileVersion" from the
 * arguments, loads the versions from ContentManagementStorage and hands them to
 * ContentVersionsAdapter. Tapping the marked version pops the back stack. Tapping another version
 * pops it too and replaces the screen with a ContentLibraryDetailsFragment carrying the same two
 * argument keys.
 */
package net.quaritor.mobicontrol.ui.contentmanagement;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import javax.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.contentmgmt.ContentInfo;
import net.quaritor.mobicontrol.contentmgmt.ContentManagementStorage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.resources2.AnimationResources;
import net.quaritor.mobicontrol.resources2.LayoutIds;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.resources2.StyleResIds;
import net.quaritor.mobicontrol.ui.TitleBarManager;
import net.quaritor.mobicontrol.ui.UiHelper;

public class ContentLibraryVersionsFragment extends ListFragment {
    /**
     * Non-clickable header row, inflated in onCreateView and reattached in onStart.
     */
    private View header;

    @Inject
    private ContentManagementStorage storage;

    /**
     * Version read from the arguments. The adapter uses it for the radio mark, and clicks use it
     * to tell the current version apart from the others.
     */
    private int selectedFileVersion;

    @Inject
    private Logger logger;

    public ContentLibraryVersionsFragment() {
        // Injection at construction means storage and logger are set before any lifecycle callback
        // runs.
        BaseApplication.getInjector().injectMembers(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BaseApplication.getInjector().injectMembers(this);
        // Both layouts are inflated with the content management style over the application
        // context, so the header and the list share that theme.
        ContextThemeWrapper context = new ContextThemeWrapper(getActivity().getApplicationContext(), StyleResIds.MobiControl_ContentManagement);
        LayoutInflater localInflater = inflater.cloneInContext(context);
        header = View.inflate(context, LayoutIds.content_library_row_header, null);
        return localInflater.inflate(LayoutIds.fragment_content_management_versions, null);
    }

    @Override
    public void onStart() {
        super.onStart();
        TitleBarManager titleBarManager = UiHelper.getTitleBarManager(getActivity());
        titleBarManager.resetButtons();
        titleBarManager.setTitle(StringResourceIds.cm_versions);
        // The adapter is cleared and the old header removed before the header is added again. This
        // way a repeated onStart does not stack headers, and the header goes in while no adapter
        // is set.
        setListAdapter(null);
        getListView().removeHeaderView(header);
        // Passing false makes the header unselectable. The header shifts every row by one, so
        // clicks read items through getItemAtPosition rather than by adapter index.
        getListView().addHeaderView(header, null, false);
        getListView().setHeaderDividersEnabled(true);
        // An absent key reads as 0 from the Bundle.
        int fileId = getArguments().getInt("fileId");
        this.selectedFileVersion = getArguments().getInt("fileVersion");

        List<ContentInfo> fileVersions = storage.listVersions(fileId);
        setListAdapter(new ContentVersionsAdapter(getActivity().getApplicationContext(), fileVersions, selectedFileVersion));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ContentInfo item = (ContentInfo) l.getItemAtPosition(position);
        // The header was added with null data, so a click on it yields null and is ignored.
        if (null == item) return;
        if (item.getFileVersion() == selectedFileVersion) {
            getFragmentManager().popBackStack();
        } else {
            switchToDetailsFragment(item);
        }
    }

    private void switchToDetailsFragment(ContentInfo item) {
        // popBackStack only queues the pop. This screen therefore leaves the back stack, and
        // UiHelper swaps in the details fragment with slide animations.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        getFragmentManager().popBackStack();
        transaction.setCustomAnimations(AnimationResources.slide_in_left, AnimationResources.slide_out_right);
        UiHelper.replaceFragment(transaction, createDetailsFragment(item), logger);
    }

    /**
     * Uses the same "fileId" and "fileVersion" keys this fragment reads, so the tapped version
     * becomes the details screen's current one.
     */
    private static Fragment createDetailsFragment(ContentInfo contentInfo) {
        ContentLibraryDetailsFragment fragment = new ContentLibraryDetailsFragment();
        Bundle args = new Bundle();
        args.putInt("fileId", contentInfo.getFileId());
        args.putInt("fileVersion", contentInfo.getFileVersion());
        fragment.setArguments(args);
        return fragment;
    }
}
