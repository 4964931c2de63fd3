package net.quaritor.mobicontrol;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.google.inject.Injector;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListener;

/**
 * Test support: the injector that the manifest's Application builds, and a way to wait until the bus has
 * delivered what was sent before. Each test's Application starts with a fresh process state ({@link #reset()}).
 */
public final class AgentHost {

    private AgentHost() {}

    /** The application's injector, once the lifecycle messages have been delivered. */
    public static Injector injector() {
        Injector injector = BaseApplication.getInjector();
        settle(injector);
        return injector;
    }

    /** Waits until the bus has delivered everything queued before, then runs the main looper. */
    public static void settle(Injector injector) {
        // A delivered message or a main-looper task may send more, so the marker goes round three
        // times, idling the looper after each.
        for (int round = 0; round < 3; round++) {
            MessageBus bus = injector.getInstance(MessageBus.class);
            final CountDownLatch done = new CountDownLatch(1);
            // A fresh topic each round means only this marker reaches the listener, and an earlier
            // round's marker cannot count.
            final String topic = "test.settle." + System.nanoTime();
            MessageListener marker = new MessageListener() {
                @Override
                public void receive(Message2 message) {
                    done.countDown();
                }
            };
            // The listener is registered before the send, so the marker cannot pass unseen.
            bus.register(topic, marker);
            bus.sendMessage(Message2.create(topic));
            try {
                // A bus that stops delivering fails the test after 20 seconds instead of hanging
                // it.
                if (!done.await(20, TimeUnit.SECONDS)) {
                    throw new IllegalStateException("the bus did not deliver in time");
                }
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // The listener is dropped, so markers do not pile up on the bus across rounds and
            // tests.
            bus.unregister(topic, marker);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Forgets the process-wide application state, as a new process would, so each Application builds its own injector. */
    public static void reset() {
        try {
            // This depends on the static field being named "state"; a rename makes reset throw.
            Field state = BaseApplication.class.getDeclaredField("state");
            state.setAccessible(true);
            state.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
