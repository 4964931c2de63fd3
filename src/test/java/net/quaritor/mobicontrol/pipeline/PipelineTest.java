package net.quaritor.mobicontrol.pipeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.google.inject.Injector;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.Launcher;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.AdminTask;
import net.quaritor.mobicontrol.core.BusProbe;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.processing.PolicyException;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The application's pipeline: admin tasks one at a time in order; a failure rolls back and reaches the policy error handler. */
@RunWith(RobolectricTestRunner.class)
public class PipelineTest {

    /**
     * The bus message the policy error handler posts its notice on.
     */
    private static final String EVENT_LOG = "net.quaritor.mobicontrol.dsNotification.event_log";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A thread-safe list: tasks add steps from their own threads while the test thread reads it.
     */
    private final List<String> steps = new CopyOnWriteArrayList<>();
    private Injector injector;
    private Pipeline pipeline;
    private AdminContext admin;

    @Before
    public void setUp() {
        injector = AgentHost.injector();
        pipeline = injector.getInstance(Pipeline.class);
        admin = injector.getInstance(AdminContext.class);
    }

    /** A task that reports from another thread a little later, as the program's asynchronous tasks do. */
    private Task<Void, RuntimeException> slow(final String name) {
        return new Task<Void, RuntimeException>() {
            @Override
            public void execute(final ResultCallback<Void> callback) {
                steps.add(name + " start");
                // Reporting 150 ms later from another thread means a pipeline that did not wait
                // for the callback would start the next task before this "done".
                new Thread(() -> {
                    sleep(150);
                    steps.add(name + " done");
                    callback.onSuccess(null);
                }).start();
            }

            @Override
            public void rollback(ResultCallback<Void> callback) {
                // Nothing to undo; the rollback reports success at once.
                callback.onSuccess(null);
            }
        };
    }

    private Task<Void, PolicyException> failing(final String feature) {
        return new Task<Void, PolicyException>() {
            @Override
            public void execute(ResultCallback<Void> callback) throws PolicyException {
                steps.add("fail start");
                // Throws instead of calling the callback, so the pipeline has to catch it and roll
                // back.
                throw new PolicyException(feature);
            }

            @Override
            public void rollback(ResultCallback<Void> callback) {
                steps.add("rollback");
                callback.onSuccess(null);
            }
        };
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Keep the interrupt flag set for the caller.
            Thread.currentThread().interrupt();
        }
    }

    private void runAndWait(Task<Void, ?> last, final List<Throwable> errors) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        // Raw cast: the callback takes any result type, and only completion or error matters.
        pipeline.executeWithCallback((Task) last, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                done.countDown();
            }

            @Override
            public void onError(Throwable error) {
                errors.add(error);
                done.countDown();
            }
        });
        // Bounded wait: a pipeline that never calls back fails the test instead of hanging it.
        assertTrue("the pipeline finished", done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void adminTasksRunOneAtATimeInOrder() throws Exception {
        admin.activateAdmin();
        // a and b are queued without a callback. c's callback fires only after c, which runs last.
        pipeline.execute(new AdminTask<>(slow("a"), admin));
        pipeline.execute(new AdminTask<>(slow("b"), admin));
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        runAndWait(new AdminTask<>(slow("c"), admin), errors);
        // A short pause, so a step recorded after the last callback would still show up in the
        // comparison.
        sleep(50);

        assertEquals(List.of("a start", "a done", "b start", "b done", "c start", "c done"), steps);
        assertTrue(errors.isEmpty());
    }

    @Test
    public void aFailingTaskRollsBackAndReachesThePolicyErrorHandler() throws Exception {
        admin.activateAdmin();
        BusProbe probe = BusProbe.on(injector, EVENT_LOG);
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        // The failing task is queued ahead of "next", which must still run after the rollback.
        pipeline.execute(new AdminTask<>(failing("apn"), admin));
        runAndWait(new AdminTask<>(slow("next"), admin), errors);

        assertEquals("the queue goes on after the rollback", List.of("fail start", "rollback", "next start", "next done"), steps);
        Message2 notice = probe.await(new Launcher.Host(app), injector, EVENT_LOG, 5);
        assertNotNull("the policy error handler reported the unsupported feature", notice);
        // The notice text is the string for the feature named in the exception, here "apn".
        assertEquals(app.getString(StringResourceIds.cmd_filter_apn), BusProbe.serverText(notice));
    }

    @Test
    public void withTheAdminOffAnAdminTaskIsNotRunAndFails() throws Exception {
        // With the admin off, the task's execute is never called and the callback gets exactly one
        // error.
        admin.deactivateAdmin();
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        runAndWait(new AdminTask<>(slow("x"), admin), errors);

        assertTrue(steps.isEmpty());
        assertEquals(1, errors.size());
    }
}
