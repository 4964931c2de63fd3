/*
 * Answers whether the process runs as the device's primary user by querying the user service on
 * every call, with no caching.
 */
package net.quaritor.mobicontrol.multiuser;

import android.content.Context;
import android.content.pm.UserInfo;
import android.os.UserManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

public class JbPrimaryUserChecker implements PrimaryUserChecker {

    private static final String USER_SERVICE = "user";
    private final Context context;
    private final Logger logger;

    @Inject
    public JbPrimaryUserChecker(Context context, Logger logger) {
        this.context = context;
        this.logger = logger;
    }

    @Override
    public boolean isPrimaryUser() {
        boolean isPrimary;

        logger.debug("[JbMultiUserManager][isPrimaryUser] Checking if running under primary user");
        UserManager userManager = (UserManager) context.getSystemService(USER_SERVICE);

        // Fetches the UserInfo record for the calling process's own user id and reads its primary
        // flag; the result is logged before being returned.
        UserInfo uInfo = userManager.getUserInfo(userManager.getUserHandle());
        isPrimary = uInfo.isPrimary();

        logger.debugFormat("[JbMultiUserManager][isPrimaryUser] is current user a primary? %s", isPrimary);

        return isPrimary;
    }

}
