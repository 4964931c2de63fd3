/*
 * Applies and wipes the TC policy using the state kept in TcStore; rollback does nothing. apply
 * and wipe do their work inside tasks handed to the Pipeline. updateAgentState runs directly when
 * the device-ready message arrives, and wipe also runs on the agent wipe message. apply turns the
 * stored state into pending-action changes and TC requests on TcEnrollmentManager.
 * updateAgentState adds an admin notification when the TC conditions hold and device admin is not
 * active.
 */
package net.quaritor.mobicontrol.tnc;

import javax.inject.Inject;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.admin.AdminNotificationManager;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.SubscriberMarker;
import net.quaritor.mobicontrol.pipeline.Pipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.processing.Policy;
import net.quaritor.mobicontrol.processing.PolicyException;

@SubscriberMarker
public class TcProcessor implements Policy {

    final TcStore tcStore;
    final TcEnrollmentManager tcHandler;
    final Logger logger;

    private final DeviceAdministrationManager adminManager;
    private final AdminNotificationManager adminNotifier;

    private final Pipeline taskRunner;

    @Inject
    public TcProcessor(
            TcStore tcStore,
            TcEnrollmentManager tcHandler,
            Logger logger,
            DeviceAdministrationManager adminManager,
            AdminNotificationManager adminNotifier,
            Pipeline taskRunner) {

        this.tcStore = tcStore;
        this.tcHandler = tcHandler;
        this.logger = logger;

        this.adminManager = adminManager;
        this.adminNotifier = adminNotifier;

        this.taskRunner = taskRunner;
    }

    @Override
    public void apply() throws PolicyException {
        // With NO_TC the pending action is removed, and a removal notice is sent if TcStore
        // reports the TC as visible. Any other state adds the pending action. The states that are
        // not permissive, PENDING_FOR_ACCEPTANCE and REJECTED, also request the TC with false, so
        // ACCEPTED only keeps the pending action.
        taskRunner.execute(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                if (tcStore.getState() == TcState.NO_TC) {
                    tcHandler.removePendingAction();

                    if (tcStore.isVisible()) {
                        tcHandler.notifyTcRemoved();
                    }
                } else {
                    tcHandler.addPendingAction();

                    if (!tcStore.getState().isPermissive()) {
                        tcHandler.requestTc(false);
                    }
                }
            }
        });
    }

    @Override
    @Subscribe(targets = {
            @MessageTarget(topic = "net.quaritor.mobicontrol.agentWipe")
    })
    public void wipe() throws PolicyException {
        taskRunner.execute(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                // Here getClass returns the anonymous task class, not TcProcessor, so the log
                // lines name that class.
                final Class<?> tag = getClass();
                logger.debugFormat("[%s][wipe] - begin", tag);

                tcStore.resetAll();

                logger.debugFormat("[%s][wipe] - end", tag);
            }
        });
    }

    @Override
    public void rollback() throws PolicyException {}

    @Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY"))
    public void updateAgentState() {
        final String tag = TcProcessor.class.getSimpleName();
        logger.debug("["+tag+"][updateAgentTcState] - begin");
        if (needsTcUpdate()) {
            logger.debugFormat("["+tag+"][updateAgentTcState] - updating agent state, agent is admin:%s", adminManager.isAdminActive());

            if (!adminManager.isAdminActive()) {
                adminNotifier.addNotification();
            }
        }
        logger.debug("["+tag+"][updateAgentTcState] - end");
    }

    /**
     * True only when isTcFlagSet is false, the stored agent state is not BEFORE_TC_STATUS_KNOWN,
     * and the state is NO_TC or ACCEPTED.
     */
    private boolean needsTcUpdate() {
        final boolean tcFlagSet = tcStore.isTcFlagSet();
        return !tcFlagSet && tcStore.getAgentState() != TcStatus.BEFORE_TC_STATUS_KNOWN && tcStore.isAllowed();
    }

    /**
     * Calls the enrollment manager directly, outside the pipeline, and passes isPending through
     * unchanged.
     */
    public void applyTcChange(boolean isPending) {
        tcHandler.requestTc(isPending);
    }
}
