/*
 * Turns a service-control bus message into a start request for the app's own service. The command
 * string is checked against ServiceCommand; a known command is forwarded in an Intent whose action
 * is the package name plus ".START_SERVICE", limited to this package, with the command under the
 * "params" extra and the message's extras copied alongside. Commands with no matching constant are
 * only logged as warnings.
 */
package net.quaritor.mobicontrol.servicecontroller;

import android.content.Context;
import android.content.Intent;

import javax.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;

import org.jetbrains.annotations.NotNull;

@Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.service.Control"))
public class ControlServiceController implements MessageListener {

    private final Context context;
    private final Logger logger;

    @Inject
    public ControlServiceController(@NotNull final Context context, @NotNull Logger logger) {
        this.context = context;
        this.logger = logger;
    }

    @Override
    public void receive(Message2 message) {

        logger.debugFormat("[MobiControlServiceController][receive] - begin %s", message);

        // A command of "RECONNECT" names a constant and is forwarded; a name with no constant goes
        // to the warning branch instead.
        if (ServiceCommand.forName(message.getCommand()).isPresent()) {
            final Intent startServiceIntent = new Intent(context.getPackageName() + ".START_SERVICE").setPackage(context.getPackageName());
            startServiceIntent.putExtra("params", message.getCommand());
            startServiceIntent.putExtras(message.getExtras());
            context.startService(startServiceIntent);

        } else {
            logger.warningFormat("[%s][receive] - unsupported service command %s", getClass().getSimpleName(), message.getCommand());
        }

        logger.debug("[MobiControlServiceController][receive] - end");
    }
}
