/*
 * Ties lockdown to the admin policy lifecycle and the message bus. Startup, feature apply and
 * custom attribute updates call refresh, which calls the inherited apply only while the lockdown
 * control reports enabled. Feature rollback runs deactivate, and agent wipe runs wipe. doApply
 * reloads profiles, applies the stored kiosk profile and starts or stops speed tracking. As
 * ProfileSwitcher it is given to each speed client and applies switched profiles on the pipeline.
 */
package net.quaritor.mobicontrol.lockdown;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.AdminTask;
import net.quaritor.mobicontrol.lockdown.speed.ProfileSwitcher;
import net.quaritor.mobicontrol.lockdown.speed.SpeedLbsProvider;
import net.quaritor.mobicontrol.lockdown.speed.SpeedLbsProviderClient;
import net.quaritor.mobicontrol.lockdown.speed.SpeedLbsProviderClientProvider;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.SubscriberMarker;
import net.quaritor.mobicontrol.pipeline.Pipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.processing.AdminPolicy;
import net.quaritor.mobicontrol.processing.PolicyException;

@SubscriberMarker
public class LockdownPolicy extends AdminPolicy implements ProfileSwitcher, LockdownSession {

    private final SpeedLbsProviderClientProvider speedTrackerFactory;

    private final Pipeline taskExecutor;
    final LockdownControl lockdownManager;
    private final LockdownStorage lockdownStorage;
    private final SpeedLbsProvider speedTracker;
    final Logger logger;

    @Inject
    public LockdownPolicy(final LockdownStorage lockdownStorage,
                          final LockdownControl lockdownManager,
                          final SpeedLbsProvider speedTracker,
                          final SpeedLbsProviderClientProvider speedTrackerFactory,
                          final AdminContext context,
                          final Pipeline taskExecutor,
                          final Logger logger) {
        super(context, taskExecutor);

        this.lockdownStorage = lockdownStorage;

        this.lockdownManager = lockdownManager;
        this.speedTracker = speedTracker;
        this.speedTrackerFactory = speedTrackerFactory;

        this.taskExecutor = taskExecutor;

        this.logger = logger;
    }

    @Override
    @Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.agentWipe"))
    public void wipe() throws PolicyException {
        super.wipe();
    }

    @Override
    @Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.feature", filter = "rollback"))
    public void deactivate() throws LockdownException {
        // Unlike activate and applyProfile, this task is wrapped in AdminTask with the admin
        // context. Speed tracking stops before the control is disabled.
        taskExecutor.execute(new AdminTask<Void, LockdownException>(new SimpleTask<Void, LockdownException>() {
            @Override
            protected void executeInternal() throws LockdownException {
                stopSpeedTracking();
                // With BaseLockdownManager, false tears down only a lockdown running in this
                // instance and leaves the stored kiosk flag unchanged.
                lockdownManager.setEnabled(false);
            }
        }, getAdminContext()));
    }

    @Override
    @Subscribe(targets = {@MessageTarget(topic = "net.quaritor.mobicontrol.service.startup"),
            @MessageTarget(topic = "net.quaritor.mobicontrol.feature", filter = "apply"),
            @MessageTarget(topic = "net.quaritor.mobicontrol.customattr.UPDATE")
    }
    )
    public void refresh() throws PolicyException {
        // When the control reports disabled, none of the three subscribed events applies anything.
        if (isActive()) {
            apply();
        }
    }

    @Override
    public boolean isActive() {
        return lockdownManager.isEnabled();
    }

    @Override
    public void activate() throws LockdownException {
        taskExecutor.execute(new SimpleTask<Void, LockdownException>() {
            @Override
            protected void executeInternal() throws LockdownException {
                // Starts lockdown directly, without the profile and flag checks that doApply
                // makes.
                lockdownManager.start();
            }
        });
    }

    @Override
    public void applyProfile(final LockdownProfile profile) throws LockdownException {
        // Reached through ProfileSwitcher once this policy is set on a speed client. The profile
        // is stored and applied on the pipeline.
        taskExecutor.execute(new SimpleTask<Void, LockdownException>() {
            @Override
            protected void executeInternal() throws LockdownException {

                logger.debugFormat("[LockdownProcessor][executeInternal] Switching profile to %s", profile.getProfileId());

                lockdownManager.apply(profile);
            }
        });

    }

    @Override
    protected void doApply() throws PolicyException {

        try {

            // Needs both a kiosk profile and the enabled flag; otherwise it only logs and leaves
            // speed tracking as it was.
            if (lockdownStorage.hasKioskProfile() && lockdownStorage.isKioskEnabled()) {

                // Profiles are reloaded before getKioskProfile is read.
                lockdownStorage.loadProfiles();
                lockdownManager.apply(lockdownStorage.getKioskProfile());

                if (lockdownStorage.isSpeedEnabled()) {
                    logger.debug("[LockdownProcessor][doApply] Starting speed tracking");

                    startSpeedTracking();
                } else {
                    logger.debug("[LockdownProcessor][doApply] Stopping speed tracking");
                    stopSpeedTracking();

                }
            } else {
                logger.debug("[LockdownProcessor][doApply] Lockdown is not configured or disabled");

            }

        } catch (final LockdownException e) {
            // Every LockdownException from this step is wrapped as a PolicyException labelled
            // lockdown.
            throw new PolicyException("lockdown", e);
        }
    }

    @Override
    protected void doRollback() throws PolicyException {
        try {
            stopSpeedTracking();

            // stop() tears down and clears the stored kiosk flag when a kiosk profile exists.
            lockdownManager.stop();
        } catch (final LockdownException e) {
            throw new PolicyException("lockdown", e);
        }
    }

    @Override
    protected void doWipe() throws PolicyException {
        doRollback();
        // Runs only if rollback did not throw, so a failed rollback keeps the kiosk settings.
        lockdownStorage.clearKioskSettings();
    }

    private void startSpeedTracking() {
        // Each start creates a new client and gives it this policy as its profile switcher.
        final SpeedLbsProviderClient client = speedTrackerFactory.create();

        client.setProfileSwitcher(this);

        speedTracker.start(client);
    }

    final void stopSpeedTracking() {
        speedTracker.stop();
    }
}
