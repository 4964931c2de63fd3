package net.quaritor.mobicontrol.script;

import com.google.inject.Injector;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;

/** Test support: runs script text through the program's parser and executor, and records bus messages. */
public final class ScriptSupport {

    public final Injector injector;
    /**
     * Listeners add from whatever thread the bus delivers on, so the list is synchronized;
     * actions() holds its lock while iterating, as a synchronized list requires.
     */
    private final List<Message2> seen = Collections.synchronizedList(new ArrayList<Message2>());

    /**
     * Only the topics given here are recorded, and only messages sent after construction.
     */
    public ScriptSupport(String... topics) {
        injector = AgentHost.injector();
        MessageBus bus = injector.getInstance(MessageBus.class);
        for (String topic : topics) {
            bus.register(topic, new MessageListener() {
                @Override
                public void receive(Message2 message) {
                    seen.add(message);
                }
            });
        }
    }

    public CommandResult run(String script) {
        return run(script, null);
    }

    public CommandResult run(String script, ScriptProgress progress) {
        List<ScriptCommand> commands = injector.getInstance(ScriptParser.class).parse(script);
        CommandResult result = injector.getInstance(CommandExecutor.class).execute(commands, progress);
        // Settles the host before returning, so what the caller checks follows the run.
        AgentHost.settle(injector);
        return result;
    }

    /** Actions of the recorded messages of a topic, in order. */
    public List<String> actions(String topic) {
        List<String> out = new ArrayList<String>();
        synchronized (seen) {
            for (Message2 m : seen) {
                if (m.getTopic().equals(topic)) {
                    out.add(m.getAction());
                }
            }
        }
        return out;
    }

    public String setting(String section, String key) {
        // Null when the key has no string value.
        return injector.getInstance(SettingsStorage.class).getValue(SettingsKey.forNameAndKey(section, key)).getString().orNull();
    }
}
