package com.garravel.android.aidl;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;

import java.util.Set;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.security.CallerVerificationException;
import net.quaritor.mobicontrol.security.CallerVerificationService;
import net.quaritor.mobicontrol.util.StringUtils;
import net.quaritor.mobicontrol.util.functional.function.Predicate2;

/**
 * Bound service that a calling agent registers with; only callers whose signing certificate is in
 * NITRODESK_SIGNATURES get a success response.
 */
public class MCNitroDeskClientService extends Service {
    public static final String INTENT_NITRODESK_SERVICE = "net.quaritor.mobicontrol.NITRODESK_SERVICE";
    public static final String MDM_CLIENT_NAME = "SOTI";

    /**
     * State is static, so every instance and every binder call share one registration, one
     * connection and one cached configuration.
     */
    public static String cachedXML;
    static RegisterRequest _reg;
    static MDMAgentServiceConnection mConnection;

    // Hex-encoded signing certificates accepted from the calling agent
    static final Set<String> NITRODESK_SIGNATURES = ImmutableSet.of(
            "30820261308201caa0030201020204491b2bc8300d06092a864886f70d01010505003075310b3009060355040613025553310b3009060355040813025741311230100603550407130953616d6d616d69736831173015060355040a130e4e6974726f4465736b20496e632e31123010060355040b13094e6974726f4465736b311830160603550403130f476f757468616d2053756b756d6172301e170d3038313131323139313732385a170d3336303333303139313732385a3075310b3009060355040613025553310b3009060355040813025741311230100603550407130953616d6d616d69736831173015060355040a130e4e6974726f4465736b20496e632e31123010060355040b13094e6974726f4465736b311830160603550403130f476f757468616d2053756b756d617230819f300d06092a864886f70d010101050003818d00308189028181008535551585ada20a71a43666317eb36e1839e5ad6887a386c19f59463f93608a691e556f9e1574283bf64b2ad192b171b012454130bc38b4df89caab76acf0eb76aaf15d92e119a20595674c8230279b2bfa6d658c78100d2c7302317d55017338d1da96febd2bd7241dfedd8c5c5e2c67fadebdf834b644d77567f8b0a4f5830203010001300d06092a864886f70d01010505000381810035a3c093d701f66604b662efb71e2266e7865c92b2528440b84de23dd3caa31332c78162781c9bb8afef2c0331725adb6fc6c5ea401adfaa16f84c3758a19620183eb6fd77c769e73ee6dc186f85a48751a6558666e80e79aaf2de9201feda52d1f08270984124e82a53d81e614c65ac01a767b47774f41b6b633556b3783b73"
                    .toUpperCase(),
            "308201e53082014ea00302010202044bfb593f300d06092a864886f70d01010505003037310b30090603550406130255533110300e060355040a1307416e64726f6964311630140603550403130d416e64726f6964204465627567301e170d3130303532353034353934335a170d3131303532353034353934335a3037310b30090603550406130255533110300e060355040a1307416e64726f6964311630140603550403130d416e64726f696420446562756730819f300d06092a864886f70d010101050003818d0030818902818100b9b49b228fe17344704902ac19d927d59b240f5fc0ca4cd94349ef7e0ec2ffff129fd55661905425bbed9f645937ff648a67199fc6997c1fe7cf8d44bdb935bdd220e98ea6f4cecb314775a18aed495d7774bcc373773d83ac77635d301c725f9556d8e057c385d43bcfa2f4ef78e31d7db21dcc6b427a65ef041e1ff4243eb30203010001300d06092a864886f70d0101050500038181002923559617c392b025c6ad0b8c0737899fb2be7b7f9cc196165ec9a6ac1d05881e62b2e92aaa9fdd89fe72877b2028a03b5597132c1d1d72866a739674df1461883b6ff7196915918576d1c7c6b861d79eb5663715bc7c84789b56145b8df3bd124e593ba905dff153b74d98620f23897863f05faf66bb6cc8384cdcee694085"
                    .toUpperCase());
    /**
     * Binder calls arrive on binder threads, so the static fields written here can race with each
     * other and with sendCommand.
     */
    private final IMDMClientService.Stub mBinder = new IMDMClientService.Stub() {

        @Override
        public ServiceResponse doRegister(final RegisterRequest _registerrReq) throws RemoteException {
            final ServiceResponse result;
            ServiceResponse response;
            logger.debugFormat("[MCNitroDeskClientService][doRegister] Received Registration call from %s", _registerrReq.agentPackageName);
            // Must be read inside the binder call; getCallingUid only reports the remote caller
            // while a transaction is being handled.
            final int callingUid = getCallingUid();
            final Context applicationContext = getApplicationContext();
            if (validatePackageName(callingUid)) {
                response = new ServiceResponse(0, "Registration done");
                logger.debug("[MCNitroDeskClientService][doRegister] Signature validated");
                // A request with isResponse 0 comes first from the agent and gets echoed back with
                // isResponse set to 1 and our client name; a request that already has 1 is stored
                // but not echoed, which keeps the exchange from looping.
                if (_registerrReq.isResponse == 0) {
                    _registerrReq.isResponse = 1;
                    _registerrReq.clientName = MCNitroDeskClientService.MDM_CLIENT_NAME;
                    sendRegistrationCommand(applicationContext, _registerrReq);
                }
                // Stored only after verification, so sendCommand never targets an agent from a
                // caller that failed the signature check.
                _reg = _registerrReq;
                applicationContext.sendBroadcast(new Intent(INTENT_NITRODESK_SERVICE));
            } else {
                logger.debug("[MCNitroDeskClientService][doRegister] Signature validation failed");
                // Code 1 matches ServiceResponse.FAILURE_AUTH.
                response = new ServiceResponse(1, "Signature check failed");
            }
            result = response;
            return result;
        }

        public ServiceResponse configComplete(final String cfgData) throws RemoteException {
            final ServiceResponse result = new ServiceResponse(0, "Configuration complete request");
            logger.debugFormat("[MCNitroDeskClientService][configComplete] Configuration completed :%s", cfgData);
            return result;
        }

        public ServiceResponse doCommand(String commandData) throws RemoteException {
            // Returns null rather than a response object, so the caller receives no
            // ServiceResponse for this call.
            return null;
        }

        public ServiceResponse requestConfig() throws RemoteException {
            final ServiceResponse response = new ServiceResponse(0, "Request Configuration request");
            logger.debug("[MCNitroDeskClientService][requestConfig] request Config received.");
            (new Thread() {
                @Override
                public void run() {
                    try {
                        // An interrupt only shortens the wait; the cached configuration is still
                        // sent.
                        sleep(1000);
                    } catch (InterruptedException ignore) {
                        // fall through
                    }
                    // send the cached configuration to the registered agent
                    sendCommand(MCNitroDeskClientService.this.getApplicationContext(), cachedXML);
                }
            }).start();
            return response;
        }
    };
    @Inject
    Logger logger;
    @Inject
    private CallerVerificationService callerVerificationService;

    /**
     * Any earlier connection is unbound first, so at most one agent connection is held; the
     * command runs once the new bind connects.
     */
    public static void sendRegistrationCommand(final Context context, final RegisterRequest request) {
        if (mConnection != null) {
            try {
                // Unbinding a connection that is not bound throws, which is logged and ignored so
                // the new bind still happens.
                context.unbindService(mConnection);
            } catch (Exception e) {
                Log.e("soti", "[MCNitroDeskClientService][sendRegistrationCommand] ", e);
            }
        }

        final CommandRegister command = new CommandRegister(context, request);

        mConnection = new MDMAgentServiceConnection(command);

        // The intent action is the client name, "SOTI" after doRegister, and the component is
        // named by the agent's package and class from the request.
        Intent serviceIntent = new Intent(request.clientName);
        serviceIntent.setClassName(request.agentPackageName, request.agentServiceClassName);
        context.bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Returns quietly until a registration has been stored; otherwise this replaces the current
     * connection the same way sendRegistrationCommand does.
     */
    public static void sendCommand(Context context, String cmdXML) {
        if (_reg == null) {
            Log.d("soti", "[MCNitroDeskClientService][sendCommand] MDM Client not yet connected to agent, need a registration to come in");
            return;
        }
        if (mConnection != null) {
            try {
                context.unbindService(mConnection);
            } catch (Exception ie) {
                Log.e("soti", "Failed to unbind", ie);
            }
        }
        final CommandBase qc = new CommandBase(context, cmdXML);

        mConnection = new MDMAgentServiceConnection(qc);

        final Intent serviceIntent = new Intent(_reg.clientName);
        serviceIntent.setClassName(_reg.agentPackageName, _reg.agentServiceClassName);
        context.bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Verification errors count as a failed check rather than reaching the binder caller.
     */
    protected boolean validatePackageName(final int callingUid) {
        try {
            return callerVerificationService.verifyCaller(callingUid, packageSignatureValidator());
        } catch (final CallerVerificationException e) {
            logger.error("[MCNitroDeskClientService][validatePackageName] caller verification failed", e);
            return false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        logger.debug("[MCNitroDeskClientService][onBind] Received Client service BIND request");
        return mBinder;
    }

	@Override
	public void onCreate() {
		super.onCreate();
		// Injection happens here, so logger and callerVerificationService are null until onCreate
		// has run.
		BaseApplication.getInjector().injectMembers(this);
	}

    public static boolean isConnected() {
        // True only while a registration is stored and the bound binder is still alive.
        return mConnection != null && mConnection.isConnected() && _reg != null;
    }

    private static Predicate2<byte[]> packageSignatureValidator() {
        return new Predicate2<byte[]>() {
            @Override
            public Boolean test(byte[] sig) {
                // The certificate bytes are compared as hex against the stored set; toUpperCase on
                // the set entries makes the match depend on toHexString producing upper-case
                // digits.
                return NITRODESK_SIGNATURES.contains(StringUtils.toHexString(sig));
            }
        };
    }
}
