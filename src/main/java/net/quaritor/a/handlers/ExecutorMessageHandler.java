package net.quaritor.a.handlers;

import com.google.inject.Inject;

import java.util.List;
import java.util.concurrent.ExecutorService;

import net.quaritor.comm.CommException;
import net.quaritor.comm.ConnInfoMessage;
import net.quaritor.comm.ScriptMessage;
import net.quaritor.a.binding.SecondaryParameterQualifier;
import net.quaritor.messaging.queue.ControllableMessageQueue;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandExecutor;
import net.quaritor.mobicontrol.script.CommandProvider;
import net.quaritor.mobicontrol.script.ScriptCommand;

import org.jetbrains.annotations.NotNull;

/**
 * Runs scripts on the executor so the message thread is not blocked.
 */
public class ExecutorMessageHandler extends MessageHandlerBase<ScriptMessage> {

    final CommandExecutor sender;
    final CommandProvider dataProvider;
    private final ExecutorService executor;

    @Inject
    public ExecutorMessageHandler(@NotNull CommandExecutor sender,
            @NotNull ControllableMessageQueue queue,
            @NotNull CommandProvider dataProvider,
            @SecondaryParameterQualifier @NotNull ExecutorService executor,
            @NotNull Logger logger) {
        super(queue, logger);
        this.sender = sender;
        this.dataProvider = dataProvider;
        this.executor = executor;
    }

    @Override
    public void process(ScriptMessage lastMessage) throws CommException {
        submitTask(lastMessage);
    }

    private void submitTask(final ScriptMessage lastMessage)
            throws CommException {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Without the script flag the reply goes out before the script runs; with it, the
                // reply goes out afterwards.
                if (lastMessage.isStandard()
                        && !lastMessage.hasScriptFlag()) {
                    sendResponse(lastMessage);
                }

                List<ScriptCommand> list = dataProvider
                        .getCommands(lastMessage.getScriptName());
                sender.execute(list, null);

                if (lastMessage.isStandard()
                        && lastMessage.hasScriptFlag()) {
                    sendResponse(lastMessage);
                }
            }
        });
    }

    private void sendResponse(ScriptMessage lastMessage) {
        ConnInfoMessage response = new ConnInfoMessage(getLogger());
        // The reply always carries status 5, and the message type is sent in the connection id
        // field.
        response.setStatus(5);
        response.setLastMsgId(lastMessage.getLastMsgId());
        response.setSequenceId(lastMessage.getSequenceId());
        response.setConnectionId(lastMessage.getType());
        try {
            sendAsResponse(response);
        } catch (CommException e) {
            getLogger().error("Exception", e);
        }
    }

}
