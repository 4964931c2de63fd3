/*
 * Template for MdmDeviceAdministrationManager implementations built on EnterpriseDeviceManager.
 * enableAdmin logs around the subclass hook doEnableAdmin and turns its three reflection
 * exceptions into an unchecked IllegalStateException, keeping the original as the cause.
 * Subclasses reach the admin component, the enterprise manager and the logger through the
 * protected getters.
 */
package net.quaritor.mobicontrol.admin;

import android.app.enterprise.EnterpriseDeviceManager;
import android.content.ComponentName;

import java.lang.reflect.InvocationTargetException;

import net.quaritor.mobicontrol.logging.Logger;

public abstract class BaseSamsungMdmDeviceAdministrationManager implements MdmDeviceAdministrationManager {

    private final ComponentName adminComponent;
    private final EnterpriseDeviceManager enterpriseDeviceManager;
    private final Logger logger;

    protected BaseSamsungMdmDeviceAdministrationManager(final ComponentName adminComponent, final EnterpriseDeviceManager enterpriseDeviceManager, final Logger logger) {
        this.adminComponent = adminComponent;
        this.enterpriseDeviceManager = enterpriseDeviceManager;
        this.logger = logger;
    }

    @Override
    public void enableAdmin() {
        logger.debug("[BaseSamsungMdmDeviceAdministrationManager][enableAdmin] - begin");
        try {
            doEnableAdmin();
        } catch (NoSuchMethodException e) {
            // Any of the three failures aborts enableAdmin with an unchecked exception. The end
            // debug line is then skipped, and callers never have to handle a checked exception.
            throw new IllegalStateException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e);
        }
        logger.debug("[BaseSamsungMdmDeviceAdministrationManager][enableAdmin] - end");
    }

    /**
     * The device admin component instance.
     *
     * @return the device admin component
     */
    protected ComponentName getAdminComponent() {
        return adminComponent;
    }

    /**
     * The enterprise device manager.
     *
     * @return the enterprise device manager
     */
    protected EnterpriseDeviceManager getEnterpriseDeviceManager() {
        return enterpriseDeviceManager;
    }

    /**
     * The logger.
     *
     * @return the logger
     */
    protected Logger getLogger() {
        return logger;
    }

    /**
     * The throws clause allows a reflective implementation. Each of these exceptions is wrapped by
     * enableAdmin rather than passed to its caller.
     */
    protected abstract void doEnableAdmin() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException;
}
