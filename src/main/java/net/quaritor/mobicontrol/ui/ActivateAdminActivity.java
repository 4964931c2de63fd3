package net.quaritor.mobicontrol.ui;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.admin.AdminNotificationManager;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.resources2.StringResourceIds;

/**
 * The ActivateAdminActivity is an Activity that lives during the DeviceAdmin setup cycle. Once the user has answered the DeviceAdmin request,
 * this activity is finished.
 */
public class ActivateAdminActivity extends Activity
{

    /**
     * Request code passed to startActivityForResult; onActivityResult only handles results
     * carrying this value and hands every other code to the superclass.
     */
    public static final int DEVICE_ADMIN_ACTION = 1;

    @Inject
    @Admin
    private ComponentName deviceAdmin;

    @Inject
    private DeviceAdministrationManager deviceAdministrationManager;

    @Inject
    private Logger logger;

    @Inject
    private AdminNotificationManager notificationManager;

    @Inject
    private MessageBus messageBus;

    @Override
    protected void onCreate( final Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // Members are injected here, after super.onCreate, so nothing may use logger or the
        // managers before this line.
        BaseApplication.getInjector().injectMembers( this );
        logger.debugFormat( "[%s][onCreate] calling applyAdmin", getClass().getSimpleName() );
        // The launching intent's action decides whether the admin prompt is shown; a null or other
        // action leaves the activity open with no prompt.
        applyAdmin( getIntent().getAction() );
    }

    @Override
    protected void onNewIntent( final Intent intent )
    {
        logger.debugFormat( "[%s][onNewIntent] - begin", getClass().getSimpleName() );
        super.onNewIntent( intent );

        final String action = intent.getAction();
        logger.debugFormat( "[%s][onNewIntent] - action: %s", getClass().getSimpleName(), action );
        // A later intent reuses this instance, so the same action check runs again instead of
        // going through onCreate.
        applyAdmin( action );
        logger.debugFormat( "[%s][onNewIntent] - end", getClass().getSimpleName() );
    }

    @Override
    protected void onActivityResult( final int requestCode, final int resultCode, final Intent data )
    {
        if( requestCode == DEVICE_ADMIN_ACTION )
        {
            // The result of an action taken in response to a DEVICE_ADMIN_ACTION
            if( resultCode == RESULT_OK )
            {
                // The user enabled Device Admin
                logger.infoFormat( "[%s][onActivityResult] User enabled DeviceAdmin", getClass().getSimpleName() );
                // Only the accepted case clears the admin notification; on rejection it stays in
                // place.
                notificationManager.removeNotification();
            }
            else
            {
                logger.infoFormat( "[%s][onActivityResult] User rejected DeviceAdmin", getClass().getSimpleName() );
                // signal rejection of the enrollment
                messageBus.sendMessageSilent( "net.quaritor.mobicontrol.admin.onEnableCanceled" );
                // The extras Intent may be null on rejection, so it is only read in the else
                // branch.
                if( data == null )
                {
                    // The user may have disabled device Admin
                    logger.infoFormat( "[%s][onActivityResult] User disabled DeviceAdmin %s", getClass().getSimpleName(), resultCode );
                }
                else
                {
                    logger.infoFormat( "[%s][onActivityResult] User disabled DeviceAdmin: %s %s %s", getClass().getSimpleName(), data.getAction(),
                            data.getCategories(), resultCode );
                }
            }
            // Both outcomes end the activity, which closes the setup cycle whatever the user
            // chose.
            finish();
        }
        else
        {
            // Results for request codes other than DEVICE_ADMIN_ACTION go to the default handling
            // untouched.
            super.onActivityResult( requestCode, resultCode, data );
        }
    }

    /**
     * Compare the action to the device Admin String. If it matches, and there is no Admin active, we call startDeviceAdminIntent to ask the user for
     * permission to activate the Device Admin.
     * 
     * @param action
     *            the action that started or resumed this activity. Should match the String
     *            {@code <current package>}.DEVICE_ADMIN
     */
    private void applyAdmin( final String action )
    {
        logger.debugFormat( "[%s][applyAdmin] - started - action: %s", getClass().getSimpleName(), action );
        // The expected action is built from the running package name, e.g. a package "a.b" needs
        // action "a.b.DEVICE_ADMIN".
        if( action != null && action.equals( getApplicationContext().getPackageName() + ".DEVICE_ADMIN" ) )
        {
            // When an admin is already active no prompt is started, and the activity stays open.
            if( !deviceAdministrationManager.isAdminActive() )
            {
                startDeviceAdminIntent();
            }
        }
    }

    /**
     * Start the Device Admin Intent requesting permission for this application to control Device Admin settings.
     */
    private void startDeviceAdminIntent()
    {
        final Intent enableAdmin = new Intent( android.app.admin.DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN );
        enableAdmin.putExtra( DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceAdmin );
        enableAdmin.putExtra( DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString( StringResourceIds.device_admin_description ) );
        // The answer comes back through onActivityResult with DEVICE_ADMIN_ACTION as its request
        // code.
        startActivityForResult( enableAdmin, DEVICE_ADMIN_ACTION );
    }

}
