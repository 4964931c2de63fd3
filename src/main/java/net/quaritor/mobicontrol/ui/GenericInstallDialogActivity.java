/*
 * Asks the user to confirm installing an application. On OK, it takes the package name from the
 * launching intent and hands it to ApplicationInstallationService for installation into internal
 * memory on a worker thread named GenericInstall.
 */
package net.quaritor.mobicontrol.ui;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationServiceException;
import net.quaritor.mobicontrol.appcontrol.StorageType;
import net.quaritor.mobicontrol.resources2.StringResourceIds;

public class GenericInstallDialogActivity extends PolicyDialogActivity {
    public static final String EXTRA_PACKAGE_NAME = "packageName";

    @Inject
    private ApplicationInstallationService applicationInstallationService;

    @Override
    protected void setTextMessages(MessageBoxDialog messageboxdialog) {
        messageboxdialog.setTitle(getString(StringResourceIds.str_install_generic_dialog_title));
        messageboxdialog.setMessage(getString(StringResourceIds.str_install_generic_dialog_message));
    }

    @Override
    protected void onMessageBoxOkPressed() {
        // Read once on the UI thread and captured for the worker; it is null if the launching
        // intent lacks the packageName extra.
        final String packageName = getIntent().getStringExtra(EXTRA_PACKAGE_NAME);
        // The install waits for the system's result broadcast, which the main thread delivers: run it off that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    getLogger().infoFormat("[GenericInstallDialogActivity][onMessageBoxOkPressed] - installing the application: %s", packageName);
                    applicationInstallationService.installApplication(packageName, StorageType.INTERNAL_MEMORY);
                } catch (ApplicationServiceException e) {
                    getLogger().error("[GenericInstallDialogActivity][onMessageBoxOkPressed] - failed!", e);
                }
            }
        }, "GenericInstall").start();
    }
}
