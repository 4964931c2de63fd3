package net.quaritor.mobicontrol.email;

import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.pipeline.Pipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommands;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;

/** Test support for the e-mail tests: a Samsung device, script commands, settings and waiting for the pipeline. */
final class EmailStand {

    private EmailStand() {}

    static CommandResult script(Injector injector, String line) throws Exception {
        Map<String, Command> commands = injector.getInstance(
                Key.get(new TypeLiteral<Map<String, Command>>() {}, ScriptCommands.class));
        // The line is split on runs of whitespace: the first word names the command and the rest
        // become its params. An unknown name makes get return null, and the call then throws
        // NullPointerException.
        String[] words = line.trim().split("\\s+");
        String[] params = new String[words.length - 1];
        System.arraycopy(words, 1, params, 0, params.length);
        CommandResult result = commands.get(words[0]).execute(params);
        // Drain, so the command's queued effects are visible when this returns.
        drain(injector);
        return result;
    }

    /** Waits until the pipeline ran what was queued before, and the bus delivered. */
    static void drain(Injector injector) {
        // This relies on the pipeline running tasks in queue order: once this marker task runs,
        // everything queued before it has run.
        final CountDownLatch done = new CountDownLatch(1);
        injector.getInstance(Pipeline.class).execute(new SimpleTask<Void, RuntimeException>() {
            @Override
            protected void executeInternal() {
                done.countDown();
            }
        });
        try {
            // The wait is bounded, so a stuck pipeline fails the test instead of hanging it.
            if (!done.await(30, TimeUnit.SECONDS)) {
                throw new IllegalStateException("the pipeline did not run in time");
            }
        } catch (InterruptedException e) {
            // The interrupt is rethrown unchecked, so callers need no InterruptedException clause.
            throw new IllegalStateException(e);
        }
        // Settle after the pipeline, so bus messages posted by its tasks are delivered too.
        AgentHost.settle(injector);
    }

    /** Writes "section/key[index]" values of the default container, as the server's configuration would. */
    static void put(Injector injector, String section, int index, String... keyValues) {
        SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        // keyValues holds key, value pairs. An odd count throws ArrayIndexOutOfBoundsException on
        // the last key. Tests pass index -1 for accountCount and 0 for the first account.
        for (int i = 0; i < keyValues.length; i += 2) {
            SettingsKey key = SettingsKey.forNameAndKey(section, keyValues[i]).withIndex(index);
            settings.putValue(key, SettingsValue.fromString(keyValues[i + 1]));
        }
    }

    /**
     * Returns null when the key is not set.
     */
    static String get(Injector injector, String section, int index, String key) {
        return injector.getInstance(SettingsStorage.class)
                .getValue(SettingsKey.forNameAndKey(section, key).withIndex(index)).getString().orNull();
    }
}
