package com.garravel.android.aidl;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

/**
 * One command for the TouchDown agent: run on the agent's binder once the connection is made. The
 * agent's reply is broadcast inside this app as "net.quaritor.mobicontrol.nitrodesk.command" with
 * the ServiceResponse in the "params" extra, where the command client waits for it.
 */
public class CommandBase {
    public static final String ACTION_COMMAND_RESPONSE = "net.quaritor.mobicontrol.nitrodesk.command";
    public static final String EXTRA_PARAMS = "params";

    private final Context context;
    private final String commandXml;

    public CommandBase(final Context context, final String commandXml) {
        this.context = context;
        this.commandXml = commandXml;
    }

    protected Context getContext() {
        return context;
    }

    /**
     * Sends the command text through doCommand.
     */
    protected ServiceResponse execute(final IMDMClientService agent) throws RemoteException {
        return agent.doCommand(commandXml);
    }

    /**
     * Always broadcasts exactly one response, even when the call fails. A RemoteException becomes
     * FAILURE_INTERNAL_ERROR and any runtime error FAILURE_OTHERS. A null binder gives a null
     * agent, so it ends as FAILURE_OTHERS.
     */
    public void runCommand(final IBinder binder) {
        ServiceResponse response;
        try {
            response = execute(IMDMClientService.Stub.asInterface(binder));
        } catch (RemoteException e) {
            Log.e("soti", "[CommandBase][runCommand] agent call failed", e);
            // String.valueOf turns a missing message into the text "null", so the response text is
            // never null.
            response = new ServiceResponse(ServiceResponse.FAILURE_INTERNAL_ERROR, String.valueOf(e.getMessage()));
        } catch (RuntimeException e) {
            Log.e("soti", "[CommandBase][runCommand] agent call failed", e);
            response = new ServiceResponse(ServiceResponse.FAILURE_OTHERS, String.valueOf(e.getMessage()));
        }

        final Intent intent = new Intent(ACTION_COMMAND_RESPONSE);
        // Limits delivery to receivers in this app's own package, where the command client waits.
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_PARAMS, response);
        context.sendBroadcast(intent);
    }
}
