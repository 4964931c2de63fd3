/*
 * Script command "devadmin" that sets, through the EnterpriseDeviceManager, whether the user may
 * remove the device administrator from Settings, then logs the requested value and the value read
 * back.
 */
package net.quaritor.mobicontrol.admin;

import android.app.enterprise.EnterpriseDeviceManager;
import android.util.Log;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.util.Preconditions2;

public class DisableDeviceAdmin implements Command {

    public static final String NAME = "devadmin";

    private final EnterpriseDeviceManager enterpriseDeviceManager;

    @Inject
    public DisableDeviceAdmin(EnterpriseDeviceManager enterpriseDeviceManager){
        Preconditions2.checkNotNull(enterpriseDeviceManager, "enterpriseDeviceManager parameter can't be null.");
        this.enterpriseDeviceManager = enterpriseDeviceManager;
    }

    @Override
    public CommandResult execute(String[] arguments) {
        // Set True if Device Adminstrator can be removed from Setting Screen
        boolean setValue = true;
        // The arguments must hold at least one element. "1" makes the admin non-removable, and any
        // other value, such as "0" or "yes", leaves it removable.
        if ("1".equals(arguments[0])) {
            setValue = false;
        }
        enterpriseDeviceManager.setAdminRemovable(setValue);
        Log.d("mdmagent", "setAdminRemovable set to: "+setValue+" can be removed: "+enterpriseDeviceManager.getAdminRemovable());
        // Success is reported whatever value is read back.
        return CommandResult.success();
    }

}
