/*
 * Shows the details of one content library document and lets the user open it, download it, browse
 * its versions or delete old versions. onCreateView injects dependencies and inflates a themed
 * layout. It then loads the document from the fragment arguments and fills the panels, or shows an
 * empty panel when nothing is found. The item field is the shared state that button clicks, the
 * title bar's trash button and block transfer messages all act on. Between onStart and onStop the
 * fragment listens on the message bus for block transfers: it updates a progress bar and refills
 * the view once the last block arrives.
 */
package net.quaritor.mobicontrol.ui.contentmanagement;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.Date;

import javax.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.contentmgmt.ContentFileManager;
import net.quaritor.mobicontrol.contentmgmt.ContentInfo;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.resources2.AnimationResources;
import net.quaritor.mobicontrol.resources2.ColorResources;
import net.quaritor.mobicontrol.resources2.DrawableIds;
import net.quaritor.mobicontrol.resources2.LayoutIds;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.resources2.StyleResIds;
import net.quaritor.mobicontrol.resources2.ViewIds;
import net.quaritor.mobicontrol.ui.TitleBarManager;
import net.quaritor.mobicontrol.ui.UiHelper;
import net.quaritor.mobicontrol.ui.dialog.SafeDialog;

/**
 * These fields are assigned in onCreateView rather than in a constructor, which is what the
 * suppressed check reports.
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings("UWF_FIELD_NOT_INITIALIZED_IN_CONSTRUCTOR")
public class ContentLibraryDetailsFragment extends Fragment implements View.OnClickListener, MessageListener, BackKeyOverrideHandler {
    private DateFormat dateFormat;
    /**
     * The document being shown. It is null when loadItem finds nothing, and then only the no-file
     * panel is visible. It is read by the click handlers, the delete task and block transfer
     * messages.
     */
    ContentInfo item;

    private View descriptionPanel;

    private TextView documentDesc;
    private TextView docModified;
    private TextView docSize;
    private TextView docVersion;
    private TextView docNotBefore;
    private TextView docNotAfter;
    private TextView docCategory;
    private TextView docDownloadMethod;

    private ImageView documentIcon;
    private TextView documentTitle;
    private TextView docExpiredBtn;

    @Inject
    ContentFileManager contentLibraryService;

    @Inject
    private MessageBus messageBus;

    @Inject
    private ContentLibraryHelper contentLibraryHelper;

    @Inject
    private Logger logger;

    Button docDownloadBtn;

    private Button docOpenBtn;

    ProgressBar progressBar;

    /**
     * A themed wrapper around the application context. It is used to inflate the layout, format
     * file sizes, apply text appearances and show toasts.
     */
    ContextThemeWrapper context;

    View versionPanel;

    private ImageButton versionButton;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Injection must come first. loadItem and the later steps use the injected services, and
        // onStart needs messageBus, since it runs after onCreateView.
        BaseApplication.getInjector().injectMembers(this);

        // Cloning the inflater with the content management style wrapper makes the layout inflate
        // with that theme's attributes.
        context = new ContextThemeWrapper(getActivity().getApplicationContext(), StyleResIds.MobiControl_ContentManagement);
        final LayoutInflater contextInflater = inflater.cloneInContext(context);
        final View detailsFragment = contextInflater.inflate(LayoutIds.fragment_content_management_details, null);
        // Follows the device's date format setting. It is reused for the modified, not-before and
        // not-after dates.
        dateFormat = android.text.format.DateFormat.getDateFormat(getActivity().getApplicationContext());
        documentIcon = (ImageView) detailsFragment.findViewById(ViewIds.document_icon);
        documentTitle = (TextView) detailsFragment.findViewById(ViewIds.document_title);


        docOpenBtn = (Button) detailsFragment.findViewById(ViewIds.document_open_btn);
        docDownloadBtn = (Button) detailsFragment.findViewById(ViewIds.document_download_btn);
        docExpiredBtn = (TextView) detailsFragment.findViewById(ViewIds.document_expired);
        docOpenBtn.setOnClickListener(this);
        docDownloadBtn.setOnClickListener(this);

        //view panels
        descriptionPanel = detailsFragment.findViewById(ViewIds.description_panel);

        versionPanel = detailsFragment.findViewById(ViewIds.version_panel);

        //view data
        documentDesc = (TextView) detailsFragment.findViewById(ViewIds.cm_description_data);
        docVersion = (TextView) detailsFragment.findViewById(ViewIds.cm_version_data);
        docSize = (TextView) detailsFragment.findViewById(ViewIds.cm_size_data);
        docModified = (TextView) detailsFragment.findViewById(ViewIds.cm_modified_data);
        docCategory = (TextView) detailsFragment.findViewById(ViewIds.cm_category_data);
        docNotBefore = (TextView) detailsFragment.findViewById(ViewIds.cm_not_before_data);
        docNotAfter = (TextView) detailsFragment.findViewById(ViewIds.cm_not_after_data);
        docDownloadMethod = (TextView) detailsFragment.findViewById(ViewIds.cm_download_method_data);

        progressBar = (ProgressBar) detailsFragment.findViewById(ViewIds.file_progress_bar);

        versionButton = (ImageButton)  detailsFragment.findViewById(ViewIds.version_button);
        versionButton.setOnClickListener(this);

        final View fileDetailsPanel = detailsFragment.findViewById(ViewIds.file_details_panel);
        final View noFilePanel = detailsFragment.findViewById(ViewIds.no_file_panel);

        // Sets item, so it must run before the null check below.
        loadItem();

        if (item == null) {
            fileDetailsPanel.setVisibility(View.GONE);
            noFilePanel.setVisibility(View.VISIBLE);
        } else {
            fillView(item);

            // Only a document that was found is marked read. A lookup with no match changes
            // nothing.
            contentLibraryService.markRead(item);

            fileDetailsPanel.setVisibility(View.VISIBLE);
            noFilePanel.setVisibility(View.GONE);
        }

        return detailsFragment;
    }

    /**
     * Looks the document up by a single content id when that key is present in the arguments.
     * Otherwise it uses the fileId and fileVersion pair, the same keys createVersionsFragment
     * writes.
     */
    private void loadItem() {
        if (getArguments().containsKey("")) {
            final long contentId = getArguments().getLong("");
            item = contentLibraryService.findById(contentId);
        } else
        {
            final int reportId = getArguments().getInt("fileId");
            final int reportRev = getArguments().getInt("fileVersion");
            item = contentLibraryService.findByIdAndVersion(reportId, reportRev);
        }
    }

    /**
     * Fills every detail field from the document. Optional fields fall back to the no-data string
     * with a secondary text style. A missing description hides its whole panel, and a not-before
     * or not-after value of 0 or less counts as unset. For example, a not-after of 0 shows
     * no-data, while a positive timestamp is formatted and gets the expiring colour when
     * isExpiringSoon is true.
     */
    final void fillView(final ContentInfo doc) {
        
        documentTitle.setText(doc.getFriendlyName());

        documentIcon.setImageResource(ContentIconResolver.iconFor(doc.getSourceFile()));

        updateButton(doc);

        final String docDescString = doc.getAlternateName();
        if (TextUtils.isEmpty(docDescString)) {
            descriptionPanel.setVisibility(View.GONE);
        } else {
            descriptionPanel.setVisibility(View.VISIBLE);
            documentDesc.setText(docDescString);
        }
        docModified.setText(dateFormat.format(new Date(doc.getModifiedTime())));
        docSize.setText(Formatter.formatFileSize(context, doc.getFileSize()));

        docVersion.setText(String.valueOf(doc.getFileVersion()));

        if (doc.getNotBefore() > 0) {
            docNotBefore.setText(dateFormat.format(new Date(doc.getNotBefore())));
        } else {
            docNotBefore.setText(StringResourceIds.cm_no_data);
            docNotBefore.setTextAppearance(context, StyleResIds.MobiControl_Details_Secondary_TextAppearance_NoData);
        }
        if (doc.getNotAfter() > 0) {
            docNotAfter.setText(dateFormat.format(new Date(doc.getNotAfter())));

            if (doc.isExpiringSoon()) {
                docNotAfter.setTextColor(getResources().getColor(ColorResources.document_expiring_date));
            }
        } else {
            docNotAfter.setText(StringResourceIds.cm_no_data);
            docNotAfter.setTextAppearance(context, StyleResIds.MobiControl_Details_Secondary_TextAppearance_NoData);
        }
        docDownloadMethod.setText(doc.isOnDemand() ?
                StringResourceIds.cm_download_method_on_demand : StringResourceIds.cm_download_method_push);

        if (TextUtils.isEmpty(doc.getCategory())) {
            docCategory.setText(getActivity().getString(StringResourceIds.cm_no_data));
            docCategory.setTextAppearance(context, StyleResIds.MobiControl_Details_Secondary_TextAppearance_NoData);
        } else {
            docCategory.setText(doc.getCategory());
        }
    }

    /**
     * Picks one of three button states, checked in order. Expired shows only the expired label.
     * Cached but incomplete shows a disabled Download button, for a download in progress.
     * Otherwise it shows Open when the download is complete, or an enabled Download button. Expiry
     * takes precedence even for a downloaded document.
     */
    final void updateButton(final ContentInfo doc) {

        if (doc.isExpired()) {
            //expired document, no possible to interact with it
            docDownloadBtn.setVisibility(View.GONE);
            docOpenBtn.setVisibility(View.GONE);
            docExpiredBtn.setVisibility(View.VISIBLE);
        } else if (contentLibraryService.isCached(doc) && !doc.isDownloadComplete()) {
            //document is being downloaded
            docDownloadBtn.setVisibility(View.VISIBLE);
            docDownloadBtn.setEnabled(false);
            docOpenBtn.setVisibility(View.GONE);
            docExpiredBtn.setVisibility(View.GONE);

        } else {
            docExpiredBtn.setVisibility(View.GONE);
            if (doc.isDownloadComplete()) {
                //Document downloaded, making Open button visible
                docDownloadBtn.setVisibility(View.GONE);
                docOpenBtn.setVisibility(View.VISIBLE);
                docOpenBtn.setEnabled(true);
            } else {
                docOpenBtn.setVisibility(View.GONE);
                docDownloadBtn.setVisibility(View.VISIBLE);
                docDownloadBtn.setEnabled(true);
            }
        }

    }



    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister call in onStop, so progress messages reach the fragment only
        // while it is started.
        messageBus.register("net.quaritor.mobicontrol.block_transfered", this);
        final TitleBarManager titleBarManager = UiHelper.getTitleBarManager(getActivity());
        titleBarManager.setTitle(StringResourceIds.cm_doc_details);
        titleBarManager.disableSearchButton();
        // The trash button offers to delete old versions of the current document when
        // canDeleteOldVersions allows it. Otherwise it shows a dialog explaining why it cannot.
        titleBarManager.setSettingsButton(DrawableIds.ic_trashcan, new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        if (contentLibraryService.canDeleteOldVersions(item)) {
                            startDeleteVersionsDialog();
                        } else {
                            startCantDeleteLatestPushVersionDialog();
                        }
                    }
                });
    }

    /**
     * An informational dialog; OK only dismisses it.
     */
    final void startCantDeleteLatestPushVersionDialog() {
        final SafeDialog.Builder dialogBuilder = new SafeDialog.Builder(getActivity());
        dialogBuilder.setTitle(StringResourceIds.cm_dlg_cant_delete_latest_push_version_title)
                .setMessage(StringResourceIds.cm_dlg_cant_delete_latest_push_version);
        dialogBuilder.setPositiveButton(StringResourceIds.messagebox_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });
        dialogBuilder.show();
    }

    /**
     * Yes starts the background deletion before dismissing; No dismisses without changes.
     */
    final void startDeleteVersionsDialog() {
        final SafeDialog.Builder dialogBuilder = new SafeDialog.Builder(getActivity());
        dialogBuilder.setTitle(StringResourceIds.cm_dlg_delete_old_versions_title)
                .setMessage(StringResourceIds.cm_dlg_delete_old_versions);
        dialogBuilder.setPositiveButton(StringResourceIds.str_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                deleteOldVersions();
                dialog.dismiss();
            }
        });
        dialogBuilder.setNegativeButton(StringResourceIds.str_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });
        dialogBuilder.show();
    }

    /**
     * Deletion runs on a background thread. onPostExecute runs on the UI thread, where it
     * refreshes the buttons for the same item and shows a toast naming the document.
     */
    final void deleteOldVersions() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(final Void... paramss) {
                contentLibraryService.deleteOldVersions(item);
                return null;
            }

            @Override
            protected void onPostExecute(final Void result) {
                updateButton(item);
                Toast.makeText(context,
                        context.getString(StringResourceIds.cm_delete_old_versions_done, item.getFriendlyName()), Toast.LENGTH_SHORT).show();
            }
        }.execute();

    }


    @Override
    public void onStop() {
        super.onStop();
        messageBus.unregister("net.quaritor.mobicontrol.block_transfered", this);
    }

    /**
     * Dispatches by view identity among the three views that onCreateView registered this fragment
     * on. Clicks on any other view are ignored.
     */
    @Override
    public void onClick(final View view) {

        if (view == docOpenBtn) {
            open();
        } else if (view == docDownloadBtn) {
            download();
        } else if (view == versionButton) {
            switchToVersionFragment();
        }

    }

    private void switchToVersionFragment() {
        final FragmentTransaction fragmentTransaction =
                getActivity().getSupportFragmentManager().beginTransaction();

        // The four animations are enter, exit, pop-enter and pop-exit. The versions screen slides
        // in from the right, and going back slides it out to the right.
        fragmentTransaction.setCustomAnimations(AnimationResources.slide_in_right,
                AnimationResources.slide_out_left,
                AnimationResources.slide_in_left,
                AnimationResources.slide_out_right);

        UiHelper.replaceFragment(fragmentTransaction, createVersionsFragment(item), logger);
    }

    /**
     * Passes the document's fileId and fileVersion under the same argument keys that loadItem
     * reads for its fallback lookup.
     */
    private static Fragment createVersionsFragment(final ContentInfo doc) {
        final ContentLibraryVersionsFragment contentLibraryVersionsFragment = new ContentLibraryVersionsFragment();
        final Bundle fragmentArgs = new Bundle();
        fragmentArgs.putInt("fileId", doc.getFileId());
        fragmentArgs.putInt("fileVersion", doc.getFileVersion());
        contentLibraryVersionsFragment.setArguments(fragmentArgs);
        return contentLibraryVersionsFragment;
    }

    private void open() {
        contentLibraryHelper.openFile(item, this);
    }

    /**
     * The button is disabled only when startDownload reports the download started, so a refused
     * start leaves it clickable.
     */
    private void download() {
        if (contentLibraryHelper.startDownload(item, this)) {
            docDownloadBtn.setEnabled(false);
        }
    }

    /**
     * Handles block transfer progress. Only 'apply' actions are used, and only when an item is
     * loaded and the message's file id or version matches it. The view work is posted through
     * UiHelper.runOnUiThread instead of being done in the listener itself.
     */
    @Override
    public void receive(final Message2 message) throws MessageListenerException {
        if (message.isDestination("net.quaritor.mobicontrol.block_transfered")) {
            final String action = message.getAction();
            final Bundle bundle = message.getExtras();
            if ("apply".equals(action)) {
                final int fileId = bundle.getInt("fileId");
                final int fileRev = bundle.getInt("fileVersion");

                // no file is shown when the item could not be loaded
                if (item != null && (fileId == item.getFileId() || fileRev == item.getFileVersion())) {
                    final long currBlock = bundle.getLong("current_block");
                    // The progress maximum is the last block index. For example, with total_blocks
                    // 5 the maximum is 4, and the transfer counts as finished when current_block
                    // reaches 4.
                    final long numBlocks = bundle.getLong("total_blocks") - 1;

                    UiHelper.runOnUiThread(getActivity(), new Runnable() {
                        public void run() {
                            progressBar.setMax((int) numBlocks);
                            progressBar.setProgress((int) currBlock);
                            // Finished: hide the progress bar, show the version panel again and
                            // refill the view from item, so updateButton re-evaluates the button
                            // state.
                            if (currBlock >= numBlocks) {
                                //ready to open
                                progressBar.setVisibility(View.GONE);
                                versionPanel.setVisibility(View.VISIBLE);
                                fillView(item);
                            } else {
                                //still working
                                docDownloadBtn.setEnabled(false);
                                progressBar.setVisibility(View.VISIBLE);
                                versionPanel.setVisibility(View.GONE);
                            }
                            progressBar.invalidate();
                        }
                    });
                }
            }
        }
    }

    /**
     * Always returns false; the fragment takes no action of its own on Back.
     */
    @Override
    public boolean handleBackKey() {
        return false;
    }
}
