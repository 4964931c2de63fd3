/*
 * Activity that shows the system uninstall screen for one package and clears the pending uninstall
 * request once the package is gone. onCreate injects the fields and reads the package name from
 * the intent extras. It then either starts the delete screen or, if the package is already absent,
 * cleans up and finishes at once. onActivityResult checks installation again to decide on cleanup,
 * then finishes.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.logging.Logger;

public class UninstallApplicationActivity extends Activity {
    @Inject
    private ApplicationInstallationService applicationInstallationService;

    @Inject
    private GenericProgramControlProcessor programControlProcessor;

    @Inject
    private Logger logger;

    private String packageName;

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Members are injected by hand because Android, not Guice, creates the activity. This must
        // run before the logger or services are used.
        BaseApplication.getInjector()
                .injectMembers(this);
        logger.debug("[UninstallApplicationActivity][onCreate] - begin");

        final Bundle extras = getIntent().getExtras();
        // The launching intent must carry a packageName string extra.
        packageName = extras.getString("packageName");
        if (isApplicationInstalled()) {
            final Uri packageUri = Uri.parse("package:" + packageName);
            // Request code 0 is not checked in onActivityResult.
            startActivityForResult(new Intent("android.intent.action.DELETE", packageUri), 0);
        } else {
            programControlProcessor.cleanupUninstallationRequest(packageName);
            finish();
        }

        logger.debug("[UninstallApplicationActivity][onCreate] - end");
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        logger.debugFormat("[UninstallApplicationActivity][onActivityResult] - begin - resultCode: %s", resultCode);

        super.onActivityResult(requestCode, resultCode, intent);

        // Cleanup depends on the installation state, not on resultCode.
        if (isApplicationInstalled()) {
            logger.debugFormat("[UninstallApplicationActivity][onActivityResult] - application '%s' was not uninstalled", packageName);
        } else {
            logger.debugFormat("[UninstallApplicationActivity][onActivityResult] - application '%s' was uninstalled", packageName);
            programControlProcessor.cleanupUninstallationRequest(packageName);
        }
        finish();
    }

    private boolean isApplicationInstalled() {
        try {
            return applicationInstallationService.isApplicationInstalled(packageName);
        } catch (ApplicationServiceException e) {
            logger.debugFormat("[UninstallApplicationActivity][isApplicationInstalled] - failed to check if application installed" + packageName, e);
            // A failed check counts as not installed, which leads to cleanup and to finishing the
            // activity.
            return false;
        }
    }
}
