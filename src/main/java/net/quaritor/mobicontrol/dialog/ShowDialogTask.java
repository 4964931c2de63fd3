/*
 * Runnable that ModalDialogManager posts to its Handler, so that dialog.show() runs on that
 * handler's thread.
 */
package net.quaritor.mobicontrol.dialog;

class ShowDialogTask implements Runnable {
    final ModalDialogManager manager;
    final ModalDialog dialog;

    ShowDialogTask(ModalDialogManager manager, ModalDialog dialog) {
        this.manager = manager;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.show();
    }
}
