package net.quaritor.mobicontrol.core;

import com.google.inject.Injector;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.Launcher;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListener;

/** Test support: records what the application's bus delivers on some topics, and waits for it. */
public final class BusProbe implements MessageListener {

    /**
     * A copy-on-write list lets messages() iterate while the bus adds messages.
     */
    private final List<Message2> received = new CopyOnWriteArrayList<>();

    /**
     * One probe listens on every given topic; with no topics it receives nothing.
     */
    public static BusProbe on(Injector injector, String... topics) {
        BusProbe probe = new BusProbe();
        MessageBus bus = injector.getInstance(MessageBus.class);
        for (String topic : topics) {
            bus.subscribe(topic, probe);
        }
        return probe;
    }

    @Override
    public void receive(Message2 message) {
        received.add(message);
    }

    /**
     * Returns a new list in arrival order; the topic must not be null.
     */
    public List<Message2> messages(String topic) {
        List<Message2> result = new ArrayList<>();
        for (Message2 m : received) {
            if (topic.equals(m.getTopic())) {
                result.add(m);
            }
        }
        return result;
    }

    /** Runs the host until a message on the topic arrived (at most the given seconds); returns the first one or null. */
    public Message2 await(Launcher.Host host, Injector injector, String topic, double seconds) throws InterruptedException {
        // The wait runs in 0.2 s steps. With seconds <= 0 only the final check runs.
        for (double t = 0; t < seconds; t += 0.2) {
            if (!messages(topic).isEmpty()) {
                return messages(topic).get(0);
            }
            // Pending bus work is settled before each step, so queued deliveries count.
            AgentHost.settle(injector);
            host.runFor(0.2);
        }
        return messages(topic).isEmpty() ? null : messages(topic).get(0);
    }

    /** Runs the host until the condition holds, at most the given seconds. */
    public static boolean until(Launcher.Host host, Injector injector, double seconds, java.util.function.BooleanSupplier condition)
            throws InterruptedException {
        // The last check comes after the final step, so a condition met during it still counts.
        for (double t = 0; t < seconds; t += 0.2) {
            if (condition.getAsBoolean()) {
                return true;
            }
            AgentHost.settle(injector);
            host.runFor(0.2);
        }
        return condition.getAsBoolean();
    }

    /** The text of a server notification carried by a bus message (DsMessage writes its text first). */
    public static String serverText(Message2 message) {
        net.quaritor.mobicontrol.dsmessage.ServerMessage m =
                message.getData().getParcelable(net.quaritor.mobicontrol.dsmessage.ServerMessage.MESSAGE_KEY);
        android.os.Parcel p = android.os.Parcel.obtain();
        m.writeToParcel(p, 0);
        // The position is rewound before reading; without it readString starts at the end.
        p.setDataPosition(0);
        String text = p.readString();
        p.recycle();
        return text;
    }
}
