package com.garravel.android.aidl;

import android.content.Context;
import android.os.RemoteException;

/**
 * Registers this client with the TouchDown agent, or answers the agent's registration.
 */
public class CommandRegister extends CommandBase {
    private final RegisterRequest request;

    public CommandRegister(final Context context, final RegisterRequest request) {
        // No command text is needed here, because execute is overridden and never reads it, so
        // null is passed.
        super(context, null);
        this.request = request;
    }

    @Override
    protected ServiceResponse execute(final IMDMClientService agent) throws RemoteException {
        return agent.doRegister(request);
    }
}
