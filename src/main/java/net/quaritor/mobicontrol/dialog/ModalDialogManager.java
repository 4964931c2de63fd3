/*
 * Shows modal dialogs one at a time. It keeps a queue of pending dialogs and at most one active
 * dialog. Every enqueue or close tries to promote the head of the queue to active and posts its
 * show call on the injected Handler. Priority dialogs go to the queue front but do not interrupt
 * the active one.
 */
package net.quaritor.mobicontrol.dialog;

import android.os.Handler;

import com.google.inject.Singleton;

import java.util.LinkedList;

import javax.inject.Inject;

import net.quaritor.mobicontrol.util.Preconditions2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Singleton
public class ModalDialogManager {
    @NotNull private final Handler handler;
    @NotNull private final LinkedList<ModalDialog> pendingDialogs;
    @Nullable private ModalDialog activeDialog;

    @Inject
    public ModalDialogManager(@NotNull Handler handler) {
        this.handler = handler;
        pendingDialogs = new LinkedList<>();
    }

    private void showNextDialog() {
        ModalDialog next = null;
        // The next dialog is picked and marked active under the lock, so two concurrent callers
        // cannot both promote one. It is posted outside the lock.
        synchronized (this) {
            if (activeDialog == null && !pendingDialogs.isEmpty()) {
                next = pendingDialogs.removeFirst();
                activeDialog = next;
            }
        }

        if (next != null) {
           handler.post(new ShowDialogTask(this, next));
        }
    }

    void onDialogClosed(@Nullable  ModalDialog dialog) {
        synchronized (this) {
            // Closing any dialog other than the active one fails this state check. close must
            // therefore come from the dialog that is currently shown.
            Preconditions2.checkState(activeDialog == dialog, "Closing wrong modal dialog!");
            activeDialog = null;
        }
        showNextDialog();
    }

    void enqueueDialog(@NotNull ModalDialog dialog, boolean priority) {
        synchronized (this) {
            if (priority) {
                pendingDialogs.addFirst(dialog);
            } else {
                pendingDialogs.addLast(dialog);
            }
        }
        showNextDialog();
    }

    public synchronized boolean isPending(@NotNull ModalDialog dialog) {
        return pendingDialogs.contains(dialog);
    }

    public synchronized boolean isActive(@NotNull ModalDialog dialog) {
        return dialog == activeDialog;
    }

    public synchronized boolean isShowing() {
        return activeDialog != null;
    }
}
