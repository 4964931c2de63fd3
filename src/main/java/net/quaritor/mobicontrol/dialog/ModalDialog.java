/*
 * Base for dialogs shown one at a time through a shared ModalDialogManager. enqueue hands the
 * dialog to the manager, which later calls show. A subclass must call close when finished, or the
 * next queued dialog never starts.
 */
package net.quaritor.mobicontrol.dialog;

import org.jetbrains.annotations.NotNull;

public abstract class ModalDialog {
    @NotNull private final ModalDialogManager manager;

    protected ModalDialog(@NotNull ModalDialogManager manager) {
        this.manager = manager;
    }

    public void enqueue(boolean priority) {
        manager.enqueueDialog(this, priority);
    }

    public void enqueueLast() {
        manager.enqueueDialog(this, false);
    }

    protected abstract void show();

    protected void close() {
        manager.onDialogClosed(this);
    }

    public boolean isActive() {
        return manager.isActive(this);
    }

    public boolean isQueued() {
        return manager.isPending(this);
    }
}
