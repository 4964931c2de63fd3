/*
 * Sets the device lock screen text through the enterprise MiscPolicy. apply reads the stored
 * string, substitutes variables in it and sets the result, while wipe and rollback both set an
 * empty string. Each change is submitted as a task to the pipeline, so when it takes effect
 * depends on that pipeline.
 */
package net.quaritor.mobicontrol.device;

import android.app.enterprise.MiscPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.deviceinfo.VariableProcessor;
import net.quaritor.mobicontrol.pipeline.Pipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.processing.Policy;
import net.quaritor.mobicontrol.processing.PolicyException;

public class LockscreenStringPolicy implements Policy {

    private final MiscPolicy miscPolicy;

    private final Pipeline taskExecutor;

    final LockscreenStringProvider provider;

    final VariableProcessor transformer;

    @Inject
    public LockscreenStringPolicy(final LockscreenStringProvider provider,
                                  final VariableProcessor transformer,
                                  final MiscPolicy miscPolicy,
                                  final Pipeline taskExecutor) {
        this.provider = provider;
        this.transformer = transformer;
        this.miscPolicy = miscPolicy;
        this.taskExecutor = taskExecutor;
    }

    @Override
    public void apply() throws PolicyException {
        taskExecutor.execute(new SimpleTask<Object, PolicyException>() {
            @Override
            protected void executeInternal() throws PolicyException {
                // Reading and substitution happen inside the task, so the text reflects the
                // settings at the moment the task runs, not when apply was called.
                final String lockScreenString = transformer.substituteAll(provider.getLockScreenString());
                setLockScreenString(lockScreenString);
            }
        });
    }


    @Override
    public void wipe() throws PolicyException {
        taskExecutor.execute(new SimpleTask<Object, PolicyException>() {
            @Override
            protected void executeInternal() throws PolicyException {
                // This class clears the lock screen text with an empty string, which is also the
                // provider's default.
                setLockScreenString("");
            }
        });
    }

    @Override
    public void rollback() throws PolicyException {
        // Rollback does not restore any earlier text. It clears the text exactly as wipe does.
        wipe();
    }

    final void setLockScreenString(final String lockScreenString) {
        miscPolicy.changeLockScreenString(lockScreenString);
    }
}
