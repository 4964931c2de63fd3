/*
 * Binds to an authentication service in another package and authenticates over Messenger IPC. Once
 * doBindService connects, the connection sends MSG_REGISTER_CLIENT with a Bundle holding an
 * encoded package name and a version number, and sets replyTo to this client's Messenger.
 * IncomingHandler handles the MSG_AUTH_RESULTS reply: it sets m_authenticated from arg1 and calls
 * the registered callback on success, so setCallbacks should be called before binding.
 * doUnbindService sends MSG_UNREGISTER_CLIENT before unbinding.
 */
package com.obdator.secureweb.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.obdator.engine.Crypto;

class AuthenticationClient {
	private static final String TAG = "SecureWebClient";
	private static final String DEFAULT_ACTION = "com.obdator.secureweb.AUTHENTICATION_SERVICE";
	private static final int MSG_REGISTER_CLIENT 		= 1;
	private static final int MSG_UNREGISTER_CLIENT 		= 2;
	private static final int MSG_AUTH_RESULTS 			= 3;
	private static final int RESULT_CODE_SUCCESS 		= 0;
	private static final int RESULT_CODE_INVALID_PACKAGE = 1;
	private static final int RESULT_CODE_VERSION_MISMATCH = 2;
	boolean m_isBound;
	/**
	 * Static, so every instance shares whichever Context was last passed to a constructor.
	 */
	static Context m_context = null;
	Messenger m_service = null;
	boolean m_authenticated = false;
	CallbacksSecureWeb m_callback;
	
	/**
	 * The Handler is built without a Looper argument, so it attaches to the constructing thread's
	 * Looper. That thread must have one, and replies are handled there.
	 */
	final Messenger m_messenger = new Messenger(new IncomingHandler());

	class IncomingHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case MSG_AUTH_RESULTS:
				Toast.makeText(m_context, "Results from service: " + msg.arg1, Toast.LENGTH_LONG);
				
				// Codes 1 and 2 clear the flag; any value other than 0, 1 or 2 leaves
				// m_authenticated unchanged.
				switch (msg.arg1) {
				// Successful authentication.
				case RESULT_CODE_SUCCESS:
					
					m_authenticated = true;
					Log.i(TAG, "ClientAuthentication: " + "SUCCESS");
					
					if (m_callback != null) {
						m_callback.onRefresh();
					}
					
					break;
				// Invalid Package
				case RESULT_CODE_INVALID_PACKAGE:
					Log.w(TAG, "ClientAuthentication: " + "INVALID PACKAGE");
					m_authenticated = false;
					break;
				// Version mismatch.
				case RESULT_CODE_VERSION_MISMATCH:
					Log.w(TAG, "ClientAuthentication: " + "VERSION MISMATCH");
					m_authenticated = false;
					break;
				}
	            break;
			default:
				super.handleMessage(msg);
			}
		}
    }

    /**
     * onServiceConnected stores a Messenger for the binder before authenticate uses it.
     * onServiceDisconnected clears it, so doUnbindService then skips the unregister message.
     */
    private ServiceConnection m_connect = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
        
        	// Called when the connection with the service has been
            // established; wrap the binder in a Messenger to talk to it.
        	m_service = new Messenger(service);
        	            
            // Authenticate with the service.
            authenticate();
        }

        public void onServiceDisconnected(ComponentName arg0) {
        	m_service = null;
        }
        
        // If send throws RemoteException, no reply arrives and m_authenticated keeps its previous
        // value.
        private void authenticate() {
            try {
                Message msg = Message.obtain(null, MSG_REGISTER_CLIENT);
                msg.replyTo = m_messenger;
                
                Bundle bData = new Bundle();
                
                Crypto crypt = new Crypto("secureweb");
                // The originator is the package name's bytes passed through Crypto.encryptAsBase64
                // on an instance built with "secureweb", and it is sent together with version 3.
                bData.putString("originator", crypt.encryptAsBase64(m_context.getPackageName().getBytes()));
                bData.putInt("version", 3);
                msg.setData(bData);                
                m_service.send(msg);
                
            } catch (RemoteException e) {
            	// In this case the service has crashed before we could even do anything with it.
            }
        }
    };

    public AuthenticationClient(Context context) {
    	m_context = context;
    }
    
    public void doBindService() {
    	// Indicate the authority for this provider.
    	SecureWebContract.updateProviderAuthority("com.obdator.secureweb.provider");
    	// Setting the package makes the Intent resolve only within that package. BIND_AUTO_CREATE
    	// starts the service if needed, and the returned flag decides whether doUnbindService does
    	// anything.
    	Intent intent = new Intent(DEFAULT_ACTION);
    	intent.setPackage("com.obdator.secureweb");
    	m_isBound = m_context.bindService(intent, m_connect, Context.BIND_AUTO_CREATE);
    }
    
    public void doUnbindService() {
        if (m_isBound) {
            // If we have received the service, and registered with it, then now is the time to unregister.
            if (m_service != null) {
                try {
                    Message msg = Message.obtain(null, MSG_UNREGISTER_CLIENT);
                    msg.replyTo = m_messenger;
                    m_service.send(msg);
                } catch (RemoteException e) {
                    // There is nothing special we need to do if the service has crashed.
                }
            }

            // Detach our existing connection.
            m_context.unbindService(m_connect);
            m_isBound = false;
        }
    }
    
    public boolean isAuthenticated() {
    	return m_authenticated;
    }
    
	public void setCallbacks(CallbacksSecureWeb callback) {
		m_callback = callback;
	}
}
