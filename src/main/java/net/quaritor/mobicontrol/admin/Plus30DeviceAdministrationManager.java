/*
 * Enables the device admin through DevicePolicyManager. When the admin is already active, it
 * re-activates it with the refresh flag if any policy the receiver declares is not granted. The
 * declared policies are read from the receiver's device-admin meta-data through DeviceAdminInfo,
 * and each one is checked with hasGrantedPolicy.
 */
package net.quaritor.mobicontrol.admin;

import android.app.admin.DeviceAdminInfo;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * Plus30 implementation of MdmDeviceAdministrationManager. It uses the DevicePolicyManager api and refreshes
 * an active admin when some of its used policies are not granted.
 */
public class Plus30DeviceAdministrationManager implements MdmDeviceAdministrationManager {

    private final ComponentName adminComponent;
    private final DevicePolicyManager devicePolicyManager;
    private final Logger logger;
    private final Context context;

    @Inject
    public Plus30DeviceAdministrationManager(@Admin final ComponentName adminComponent, final Context context, final Logger logger) {
        this.adminComponent = adminComponent;
        this.logger = logger;
        this.context = context;
        this.devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    @Override
    public void enableAdmin() {
        logger.debug("[Plus30DeviceAdministrationManager][enableAdmin] - begin");
        // Three outcomes: an inactive admin gets a plain activation; an active admin with every
        // declared policy granted gets no call; an active admin with one or more policies missing
        // gets a refreshing activation.
        if (devicePolicyManager.isAdminActive(adminComponent)) {
            if (checkIsRefreshing()) {
                logger.debug("[Plus30DeviceAdministrationManager][enableAdmin] - [activate-refreshing]");
                devicePolicyManager.setActiveAdmin(adminComponent, true);
            }
        } else {
            logger.debug("[Plus30DeviceAdministrationManager][enableAdmin] - [activate]");
            devicePolicyManager.setActiveAdmin(adminComponent, false);
        }
        logger.debug("[Plus30DeviceAdministrationManager][enableAdmin] - end");
    }

    /**
     * Stops at the first policy not granted. Example: with force-lock granted and wipe-data not,
     * the loop returns true at wipe-data. An empty policy list gives false.
     */
    private boolean checkIsRefreshing() {

        boolean isRefreshing = false;
        logger.debug("[Plus30DeviceAdministrationManager][checkIsRefreshing] - begin");
        for (DeviceAdminInfo.PolicyInfo policyInfo : getAdminInfo().getUsedPolicies()) {
            int policyPermission = policyInfo.ident;
            if (devicePolicyManager.hasGrantedPolicy(adminComponent, policyPermission) == false) {
                isRefreshing = true;
                break;
            }
        }
        logger.debug("[Plus30DeviceAdministrationManager][checkIsRefreshing] - end - [" +
                (isRefreshing ? "refreshing" : "not-refreshing") + "]");
        return isRefreshing;
    }


    /**
     * Reads the admin receiver's policies from its meta-data, as the policy manager does.
     */
    private DeviceAdminInfo getAdminInfo() {
        // The receiver info needs GET_META_DATA so DeviceAdminInfo can find and parse the admin's
        // policy XML. Any lookup or parse failure becomes an IllegalStateException that reaches
        // the caller of enableAdmin, and only on the already-active path.
        try {
            final ResolveInfo resolveInfo = new ResolveInfo();
            resolveInfo.activityInfo = context.getPackageManager().getReceiverInfo(adminComponent, PackageManager.GET_META_DATA);
            return new DeviceAdminInfo(context, resolveInfo);
        } catch (PackageManager.NameNotFoundException | XmlPullParserException | IOException e) {
            throw new IllegalStateException("Unable to read admin info of " + adminComponent, e);
        }
    }
}
