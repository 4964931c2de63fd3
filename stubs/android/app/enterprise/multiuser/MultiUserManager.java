// Stand-in for the vendor enterprise SDK's multi-user manager (android.app.enterprise.multiuser.MultiUserManager):
// keeps whether more users are allowed; whether the device supports several users is the host's answer.
package android.app.enterprise.multiuser;

import android.app.enterprise.EnterpriseDevice;
import android.content.Context;
import android.os.UserManager;

public class MultiUserManager {

    private final EnterpriseDevice device;

    private MultiUserManager(final EnterpriseDevice device) {
        this.device = device;
    }

    public static MultiUserManager getInstance(final Context context) {
        return new MultiUserManager(EnterpriseDevice.of(context));
    }

    public boolean allowMultipleUsers(final boolean allowed) {
        device.value("multiuser.allowed", allowed);
        return true;
    }

    public boolean multipleUsersAllowed() {
        return !Boolean.FALSE.equals(device.value("multiuser.allowed"));
    }

    public boolean multipleUsersSupported() {
        return UserManager.supportsMultipleUsers();
    }
}
