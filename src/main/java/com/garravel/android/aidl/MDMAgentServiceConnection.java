package com.garravel.android.aidl;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Runs its command once, on the first connection, then only tracks whether the binder is alive.
 */
public class MDMAgentServiceConnection implements ServiceConnection
{
    private CommandBase mCommand;
    private IBinder mBinder;

    public boolean isConnected() {
        boolean connected = false;
        if (mBinder != null) {
            // A dead binder is cleared here, so later checks do not probe it again.
            if (!mBinder.isBinderAlive()) {
                mBinder = null;
            }
            connected = mBinder != null;
        }
        return connected;
    }
    public void onServiceConnected(ComponentName className,
            IBinder service) {
    	mBinder = service;

        if (mCommand != null) {
        	CommandBase command = mCommand;
        	// Cleared before running, so a reconnect does not run the same command a second time.
        	mCommand = null;
        	command.runCommand(mBinder);
        }
    }

    public void onServiceDisconnected(ComponentName className) {
        mBinder = null;
    }

	public MDMAgentServiceConnection(CommandBase command) {
		mCommand = command;
	}
}
