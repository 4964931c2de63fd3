/*
 * Opens downloaded content files and starts downloads for the content library fragments, taking a
 * new ContentDownloader from the provider on each call. Errors are not thrown to the caller; each
 * one is shown to the user as a toast.
 */
package net.quaritor.mobicontrol.ui.contentmanagement;

import android.content.ActivityNotFoundException;
import android.support.v4.app.Fragment;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.io.FileNotFoundException;
import java.io.IOException;

import net.quaritor.comm.connection.state.MachineState;
import net.quaritor.comm.connection.state.StateMachine;
import net.quaritor.mobicontrol.contentmgmt.ContentDownloader;
import net.quaritor.mobicontrol.contentmgmt.ContentInfo;
import net.quaritor.mobicontrol.contentmgmt.ContentManagementStorage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.resources2.StringResourceIds;

public class ContentLibraryHelper {
    private final Provider<ContentDownloader> contentFileHandlerProvider;
    private final MessageBus messageBus;
    private final ContentManagementStorage storage;
    private final StateMachine stateMachine;

    private final Logger logger;

    @Inject
    public ContentLibraryHelper(final Provider<ContentDownloader> contentFileHandlerProvider, final MessageBus messageBus,
                                final ContentManagementStorage storage, final Logger logger, final StateMachine stateMachine) {
        this.contentFileHandlerProvider = contentFileHandlerProvider;
        this.messageBus = messageBus;
        this.storage = storage;
        this.logger = logger;
        this.stateMachine = stateMachine;
    }

    /**
     * Gives the downloader the fragment's activity before opening the file. Only a successful open
     * marks the item as read and broadcasts the unread-count change, and both failure paths show
     * the same no-association toast.
     */
    public void openFile(final ContentInfo item, final Fragment fragment) {
        final ContentDownloader contentDownloader = contentFileHandlerProvider.get();
        contentDownloader.setContext(fragment.getActivity());
        try {
            contentDownloader.openFile(item);
            storage.setReadStatus(item.getContentId(), true);
            messageBus.sendMessage("net.quaritor.mobicontrol.UNREAD_NUMBER_CHANGED");

        } catch (final ActivityNotFoundException e) {
            contentDownloader.showToast(fragment.getActivity(), StringResourceIds.cm_extension_has_no_association);
            logger.error("ActivityNotFoundException. fileName:" + item.getFile().getName(), e);
        } catch (final IOException e) {
            logger.error("IOException", e);
            contentDownloader.showToast(fragment.getActivity(), StringResourceIds.cm_extension_has_no_association);
        }
    }

    /**
     * Returns true only when the connection state is CONNECTED and requestDownload returns true. A
     * false result from requestDownload is shown as a lack of space.
     */
    public boolean startDownload(final ContentInfo item, Fragment fragment) {
        boolean fileExists = false;
        final ContentDownloader contentDownloader = contentFileHandlerProvider.get();
        if (stateMachine.getState() != MachineState.CONNECTED) {
            contentDownloader.showToast(fragment.getActivity(), StringResourceIds.cm_error_no_connection);
        } else {
            try {
                fileExists = contentDownloader.requestDownload(item, true);
                if (!fileExists) {
                    contentDownloader.showToast(fragment.getActivity(), StringResourceIds.error_not_enough_space);
                } else {
                    fileExists = true;
                }
            } catch (final FileNotFoundException e) {
                contentDownloader.showToast(fragment.getActivity(), StringResourceIds.cm_failed_to_download_file_deleted);
            } catch (final IOException e) {
                contentDownloader.showToast(fragment.getActivity(), StringResourceIds.cm_failed_to_download);
                logger.error("[ContentManagementFragment][startDownload] Failed", e);
            }
        }
        return fileExists;
    }
}
