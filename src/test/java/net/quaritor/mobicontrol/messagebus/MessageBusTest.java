package net.quaritor.mobicontrol.messagebus;

import static org.junit.Assert.assertEquals;

import com.google.inject.Injector;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.quaritor.mobicontrol.AgentHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The application's bus: listeners the injector subscribes by @Subscribe / @MessageTarget get what is sent. */
@RunWith(RobolectricTestRunner.class)
public class MessageBusTest {

    /**
     * A topic of its own, so the program's listeners never receive these test messages.
     */
    static final String TOPIC = "net.quaritor.mobicontrol.test.bus";

    /** Subscribed method by method, as the program's policies are. */
    @SubscriberMarker
    public static class MethodSubscriber {
        /**
         * Copy-on-write lists, because asynchronous delivery may add entries while the test reads
         * them.
         */
        final List<String> all = new CopyOnWriteArrayList<>();
        final List<String> applied = new CopyOnWriteArrayList<>();

        @Subscribe(targets = @MessageTarget(topic = TOPIC))
        void onAny(Message2 m) {
            all.add(m.getAction());
        }

        /**
         * The filter lets only the "apply" action reach this method, which takes no parameter.
         */
        @Subscribe(targets = @MessageTarget(topic = TOPIC, filter = "apply"))
        public void onApply() {
            applied.add("apply");
        }

        /**
         * Always throws. The test shows that the other subscribers still get the message.
         */
        @Subscribe(targets = @MessageTarget(topic = TOPIC))
        public void fails(Message2 m) {
            throw new IllegalStateException("a failing subscriber");
        }
    }

    /** Subscribed as a whole listener, as the program's receivers are. */
    @Subscribe(targets = @MessageTarget(topic = TOPIC))
    public static class WholeListener implements MessageListener {
        final List<String> got = new CopyOnWriteArrayList<>();

        @Override
        public void receive(Message2 message) {
            got.add(message.getAction());
        }
    }

    @Test
    public void subscribersGetMessagesSynchronouslyAndThroughTheAsynchronousStrategy() {
        Injector injector = AgentHost.injector();
        MessageBus bus = injector.getInstance(MessageBus.class);
        MethodSubscriber subscriber = injector.getInstance(MethodSubscriber.class);
        WholeListener listener = injector.getInstance(WholeListener.class);

        bus.postSynchronous(Message2.create(TOPIC, "first"));
        assertEquals("delivered before postSynchronous returns", List.of("first"), subscriber.all);
        assertEquals(List.of("first"), listener.got);

        // Asynchronous delivery: the bus must settle before the lists are read.
        bus.sendMessage(Message2.create(TOPIC, "apply"), DeliveryStrategies.asynchronous());
        AgentHost.settle(injector);
        assertEquals("a failing subscriber does not keep the message from the others", List.of("first", "apply"), subscriber.all);
        assertEquals(List.of("first", "apply"), listener.got);
        assertEquals("the filter lets only its action through", List.of("apply"), subscriber.applied);
    }

    @Test
    public void aListenerThatUnsubscribesDuringDeliveryDoesNoHarm() {
        Injector injector = AgentHost.injector();
        final MessageBus bus = injector.getInstance(MessageBus.class);
        final List<String> leaver = new CopyOnWriteArrayList<>();
        MessageListener leaving = new MessageListener() {
            @Override
            public void receive(Message2 message) {
                leaver.add(message.getAction());
                // Leaves during its own delivery. The bus must keep delivering to the others and
                // stop delivering to this one.
                bus.unsubscribe(TOPIC, this);
            }
        };
        bus.subscribe(TOPIC, leaving);
        WholeListener after = injector.getInstance(WholeListener.class);

        bus.sendMessage(Message2.create(TOPIC, "one"));
        bus.sendMessage(Message2.create(TOPIC, "two"));
        AgentHost.settle(injector);

        // Only "one", because the listener left after its first message.
        assertEquals(List.of("one"), leaver);
        assertEquals("listeners after the leaving one still get every message", List.of("one", "two"), after.got);
    }
}
