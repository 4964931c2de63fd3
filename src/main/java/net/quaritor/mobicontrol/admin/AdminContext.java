package net.quaritor.mobicontrol.admin;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * This class represents the context of admin state in MobiControl.
 */
@Singleton
public class AdminContext {

    private final Logger logger;
    /**
     * Seeded from the platform once at construction. After that it changes only through
     * activateAdmin and deactivateAdmin, not from live platform state.
     */
    private boolean isAdminActive;

    @Inject
    public AdminContext(@NotNull Logger logger, @NotNull DeviceAdministrationManager administrationManager) {
        this.logger = logger;
        this.isAdminActive = administrationManager.isAdminActive();
    }

    /**
     * Method to execute actions under condition of being admin active. If admin is not active,
     * only default value is returned. The execution of the action is synchronized, as well as
     * isAdminActive/Enabled flag change.
     *
     * @param action to execute
     * @param <V>    result type
     * @param <T>    exception type
     * @return result of execution
     * @throws T if there is any runtime exception associated with executed action
     */
    public synchronized <V, T extends Throwable> V execute(AdminRunnableWithResult<V, T> action) throws T {
        // The action runs while this object's lock is held. A long-running action therefore blocks
        // state changes and other admin actions until it returns.
        V result;
        if (isAdminActive) {
            result = action.run();
        } else {
            // With admin disabled, the action is never run and its default value is returned
            // instead. No exception is raised, so callers cannot tell this result from a real one.
            logger.warning("Execution of admin action '" + action.describe() + "' requested with disabled admin. Falling back to default values.");
            result = action.getDefault();
        }
        return result;
    }

    public synchronized boolean isAdminActive() {
        return isAdminActive;
    }

    public synchronized void activateAdmin() {
        logger.info(AdminContext.class + " activated.");
        isAdminActive = true;
    }

    public synchronized void deactivateAdmin() {
        logger.info(AdminContext.class + " deactivated.");
        isAdminActive = false;
    }
}
