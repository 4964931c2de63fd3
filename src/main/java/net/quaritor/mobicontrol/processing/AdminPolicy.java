/*
 * Runs each Policy operation through the pipeline given at construction, so the work is not done
 * directly by the caller. apply, wipe and rollback each build an anonymous SimpleTask whose body
 * calls the matching abstract hook. Each wraps that task with the admin context in an AdminTask
 * and passes it to the pipeline's execute method. Subclasses supply only the hooks, and every task
 * shares the same context and pipeline, which are fixed once.
 */
package net.quaritor.mobicontrol.processing;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.AdminTask;
import net.quaritor.mobicontrol.pipeline.Pipeline;
import net.quaritor.mobicontrol.pipeline.PipelineTag;
import net.quaritor.mobicontrol.pipeline.SimpleTask;

import org.jetbrains.annotations.NotNull;

/**
 * Base Admin policy class which applies tasks to selected execution pipeline.
 */
public abstract class AdminPolicy implements Policy {
    private final AdminContext adminContext;
    private final Pipeline    executionPipeline;

    /**
     * Neither argument is checked here, so a null pipeline shows up only as a NullPointerException
     * on the first apply, wipe or rollback.
     */
    protected AdminPolicy(@NotNull AdminContext adminContext, Pipeline executionPipeline) {
        this.adminContext = adminContext;
        this.executionPipeline = executionPipeline;
    }

    @Override
    @PipelineTag
    public void apply() throws PolicyException {
        // Void means the task yields no result, and the hook's PolicyException can pass through
        // because it extends MobiControlException.
        SimpleTask<Void, MobiControlException> task = new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                doApply();
            }
        };

        // The context is read through the overridable getter on each call, so a subclass that
        // overrides getAdminContext changes what every task carries.
        executionPipeline.execute(new AdminTask(task, getAdminContext()));
    }

    @Override
    @PipelineTag
    public void wipe() throws PolicyException {
        SimpleTask<Void, MobiControlException> task = new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                doWipe();
            }
        };

        executionPipeline.execute(new AdminTask(task, getAdminContext()));
    }

    @Override
    @PipelineTag
    public void rollback() throws PolicyException {
        SimpleTask<Void, MobiControlException> task = new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                doRollback();
            }
        };

        executionPipeline.execute(new AdminTask(task, getAdminContext()));
    }

    protected AdminContext getAdminContext() {
        return adminContext;
    }

    protected Pipeline getExecutionPipeline() {
        return executionPipeline;
    }

    /**
     * Subclass work goes in these three hooks, and the public methods above reach them only from
     * inside the task they hand to the pipeline.
     */
    @PipelineTag
    protected abstract void doApply() throws PolicyException;

    @PipelineTag
    protected abstract void doRollback() throws PolicyException;

    @PipelineTag
    protected abstract void doWipe() throws PolicyException;

}
