/*
 * Launch screen that hands startup to a StartupController and waits for its onReady callback. For
 * an enrolled device it asks the controller to check settings and connect, then opens the main
 * screen; otherwise it opens enrollment. It then finishes itself. Transition animations are
 * suppressed on create and on stop.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import net.quaritor.mobicontrol.startup2.StartupListener;
import net.quaritor.mobicontrol.startup2.StartupController;
import net.quaritor.mobicontrol.ui.enrollment.EnrollmentActivity;

public class SplashActivity extends Activity implements StartupListener {

    private StartupController startupController;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Log.d("soti", "[ui][SplashActivity][onCreate] - start");
        super.onCreate(savedInstanceState);
        // Zero resource ids turn off the enter and exit animations for this transition.
        overridePendingTransition(0, 0);

        startupController = new StartupController(this, this, getIntent());
        startupController.start();

        Log.d("soti", "[ui][SplashActivity][onCreate] - end");
    }

    @Override
    public void onReady() {
        if (startupController.isEnrolled()) {
            startupController.checkSettingsAndConnect();
            startMainActivity();
        } else {
            Log.d("soti", "[SplashActivity] launching EnrollmentActivity");
            startEnrollmentActivity();
        }

        // Finishing after starting the next screen removes the splash from the back stack, so Back
        // does not return here.
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        overridePendingTransition(0, 0);
    }

    private void startMainActivity() {
        Intent startIntent = new Intent(getApplicationContext(), Main.class);
        // Sets the boolean extra app_starting that Main can read.
        startIntent.putExtra("app_starting", true);
        startActivity(startIntent);
    }

    private void startEnrollmentActivity() {
        Intent i = new Intent(this, EnrollmentActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // CLEAR_TOP removes activities above an existing EnrollmentActivity instance in the task
        // instead of stacking a second one.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }
}
