/*
 * Thin wrapper over LGMDMManager for POP/IMAP configurations; modify and delete pass straight
 * through to the manager by config or by id.
 */
package net.quaritor.mobicontrol.email;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.lge.mdm.LGMDMManager;
import com.lge.mdm.config.LGMDMPOPIMAPConfig;

import net.quaritor.mobicontrol.admin.Admin;

import org.jetbrains.annotations.NotNull;

public class LgPopImapConfigManager {

    private final LGMDMManager manager;

    private final ComponentName adminComponent;

    @Inject
    public LgPopImapConfigManager(@NotNull LGMDMManager manager,
            @Admin @NotNull ComponentName adminComponent) {
        this.manager = manager;
        this.adminComponent = adminComponent;
    }

    public void addConfig(LGMDMPOPIMAPConfig config) {
        // POP/IMAP email is allowed for the admin component before the configuration is added, so
        // every add also switches that permission on. Modify and delete leave the permission as it
        // is.
        manager.setAllowPOPIMAPEmail(adminComponent, true);
        manager.addPOPIMAPConfig(config);
    }

    public void modifyConfig(LGMDMPOPIMAPConfig config) {
        manager.modifyPOPIMAPConfig(config);
    }

    public void deleteConfig(String id) {
        manager.deletePOPIMAPConfig(id);
    }

}
