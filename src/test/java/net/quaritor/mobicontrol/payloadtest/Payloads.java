package net.quaritor.mobicontrol.payloadtest;

import com.google.inject.Injector;
import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import net.quaritor.mobicontrol.dsmessage.ServerMessage;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.script.CommandExecutor;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptParser;

/** Test support for the configuration payloads: runs a script as the server sends it, and waits for async work. */
public final class Payloads {

    private Payloads() {}

    /** Runs script text (lines such as "writeprivateprofstring Wifi SSID0 Home" and "apply WifiAp") through the executor. */
    public static CommandResult run(Injector injector, String script) {
        // The script text is parsed and executed on the calling thread.
        CommandResult result = injector.getInstance(CommandExecutor.class)
                .execute(injector.getInstance(ScriptParser.class).parse(script), null);
        // Settles the bus so work the script started asynchronously is done on return.
        AgentHost.settle(injector);
        return result;
    }

    /** Collects the texts of the messages for the server's event log (DS messages) sent on the bus from now on. */
    public static List<String> captureDsMessages(Injector injector) {
        final List<String> texts = new CopyOnWriteArrayList<>();
        // The listener stays registered for the rest of the test.
        injector.getInstance(MessageBus.class).register("net.quaritor.mobicontrol.dsNotification.event_log", new MessageListener() {
            @Override
            public void receive(Message2 message) {
                Parcelable item = message.getData().getParcelable(ServerMessage.MESSAGE_KEY);
                Parcel parcel = Parcel.obtain();
                item.writeToParcel(parcel, 0);
                parcel.setDataPosition(0);
                // The first string the message writes to its parcel is taken as its text.
                texts.add(parcel.readString());
                parcel.recycle();
            }
        });
        return texts;
    }

    /** Waits up to the given seconds until the condition holds, idling the bus and main looper meanwhile. */
    public static boolean await(Injector injector, double seconds, Callable<Boolean> condition) throws Exception {
        // Wall-clock deadline. The condition is checked once more after it passes.
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            AgentHost.settle(injector);
            if (condition.call()) {
                return true;
            }
            // Gives background threads time to make progress between checks.
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        return condition.call();
    }
}
