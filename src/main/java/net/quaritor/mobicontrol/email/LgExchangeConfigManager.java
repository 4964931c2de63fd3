/*
 * Thin wrapper over LGMDMManager for Exchange configurations. Add, modify and delete pass straight
 * through, and getActiveSyncId asks for a container's ActiveSync id on behalf of the injected
 * admin component, which only that call uses.
 */
package net.quaritor.mobicontrol.email;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.lge.mdm.LGMDMManager;
import com.lge.mdm.config.LGMDMEXCHANGEConfig;

import net.quaritor.mobicontrol.admin.Admin;

import org.jetbrains.annotations.NotNull;

public class LgExchangeConfigManager {

    private final LGMDMManager manager;

    private final ComponentName adminComponent;

    @Inject
    public LgExchangeConfigManager(@NotNull LGMDMManager manager,
            @Admin @NotNull ComponentName adminComponent) {
        this.manager = manager;
        this.adminComponent = adminComponent;
    }

    public void addConfig(LGMDMEXCHANGEConfig config) {
        manager.addExchangeConfig(config);
    }

    public void modifyConfig(LGMDMEXCHANGEConfig config) {
        manager.modifyExchangeConfig(config);
    }

    /**
     * Configurations are deleted by their string id, not by the config object.
     */
    public void deleteConfig(String id) {
        manager.deleteExchangeConfig(id);
    }

    public String getActiveSyncId(int containerId) {
        return manager.getActiveSyncID(adminComponent, containerId);
    }

}
