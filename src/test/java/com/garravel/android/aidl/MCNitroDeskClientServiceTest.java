package com.garravel.android.aidl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.RemoteException;

import com.google.inject.Injector;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.script.Command;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

/**
 * The TouchDown bridge: the TouchDown app binds MCNitroDeskClientService and calls IMDMClientService; the client
 * answers on the app's own agent service (here a stand-in binder, as the app can't be had).
 */
@RunWith(RobolectricTestRunner.class)
public class MCNitroDeskClientServiceTest {

    private static final String TOUCHDOWN = "com.nitrodesk.nitroid";
    private static final String AGENT_SERVICE = "com.garravel.android.aidl.MDMAgentService";
    /**
     * The two UIDs only need to differ. The refusal test maps OTHER_UID to the same package.
     */
    private static final int TOUCHDOWN_UID = 10123;
    private static final int OTHER_UID = 10124;

    private final Application app = RuntimeEnvironment.getApplication();

    /** The TouchDown app's agent service: records what the client sends; answers a registration as the app does. */
    static class TouchDownAgent extends IMDMClientService.Stub {
        /**
         * Copy-on-write lists, because the client may call the agent from a thread other than the
         * one polling these lists.
         */
        final List<RegisterRequest> registrations = new CopyOnWriteArrayList<>();
        final List<String> commands = new CopyOnWriteArrayList<>();
        IMDMClientService client;

        @Override
        public ServiceResponse doRegister(RegisterRequest request) throws RemoteException {
            registrations.add(request);
            // Only a first request is answered, and only once a client is set, so answers never
            // loop back. Tests that leave the client null see no reply.
            if (request.isResponse == 0 && client != null) {
                RegisterRequest answer = new RegisterRequest();
                answer.isResponse = 1;
                answer.clientName = request.clientName;
                answer.agentPackageName = TOUCHDOWN;
                answer.agentServiceClassName = AGENT_SERVICE;
                client.doRegister(answer);
            }
            return new ServiceResponse(ServiceResponse.SUCCESS, "ok");
        }

        @Override
        public ServiceResponse configComplete(String cfgData) {
            return new ServiceResponse(ServiceResponse.SUCCESS, "ok");
        }

        @Override
        public ServiceResponse doCommand(String commandData) {
            commands.add(String.valueOf(commandData));
            // The reply carries a Response element, as the app's would.
            return new ServiceResponse(ServiceResponse.SUCCESS, "<Response deviceid='dev1'/>");
        }

        @Override
        public ServiceResponse requestConfig() {
            return new ServiceResponse(ServiceResponse.SUCCESS, "ok");
        }
    }

    private TouchDownAgent installTouchDown(String certificateHex) {
        PackageInfo info = new PackageInfo();
        info.packageName = TOUCHDOWN;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = TOUCHDOWN;
        info.applicationInfo.uid = TOUCHDOWN_UID;
        info.signatures = new Signature[] {new Signature(certificateHex)};
        shadowOf(app.getPackageManager()).installPackage(info);
        // Maps the UID back to the package, so the client can look up the caller's signature from
        // the calling UID.
        shadowOf(app.getPackageManager()).setPackagesForUid(TOUCHDOWN_UID, TOUCHDOWN);
        TouchDownAgent agent = new TouchDownAgent();
        // A bindService to this component hands the client this agent, in place of the real app's
        // service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(TOUCHDOWN, AGENT_SERVICE), agent);
        return agent;
    }

    /** Binds the client service as the TouchDown app would. */
    private IMDMClientService bindClient() {
        // create() runs onCreate before onBind, in the order the system would.
        MCNitroDeskClientService service = Robolectric.buildService(MCNitroDeskClientService.class).create().get();
        return IMDMClientService.Stub.asInterface(
                service.onBind(new Intent().setClassName(app, MCNitroDeskClientService.class.getName())));
    }

    private static RegisterRequest firstRegistration() {
        RegisterRequest request = new RegisterRequest();
        request.isResponse = 0;
        request.clientName = "touchdown";
        request.agentPackageName = TOUCHDOWN;
        request.agentServiceClassName = AGENT_SERVICE;
        return request;
    }

    /**
     * Polls up to 400 × 50 ms = 20 s, idling the main looper each round so posted work runs. It
     * returns quietly on timeout and leaves the failure to the following assertions.
     */
    private static void waitFor(List<?> list) throws InterruptedException {
        for (int i = 0; i < 400 && list.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void touchDownRegistersGetsTheReplyAndTheConfiguration() throws Exception {
        // Builds the agent injector before the service is created.
        AgentHost.injector();
        // Signs the package with the first accepted signature, so the caller passes the check.
        TouchDownAgent agent = installTouchDown(MCNitroDeskClientService.NITRODESK_SIGNATURES.iterator().next());
        IMDMClientService client = bindClient();

        // The signature check reads the calling UID that ShadowBinder reports.
        ShadowBinder.setCallingUid(TOUCHDOWN_UID);
        ServiceResponse response = client.doRegister(firstRegistration());
        assertEquals(ServiceResponse.SUCCESS, response.getResponseCode());
        waitFor(agent.registrations);
        assertEquals("the client answers on the agent's service", 1, agent.registrations.size());
        assertEquals(1, agent.registrations.get(0).isResponse);
        assertEquals(MCNitroDeskClientService.MDM_CLIENT_NAME, agent.registrations.get(0).clientName);
        assertTrue(MCNitroDeskClientService.isConnected());

        // This is what requestConfig is expected to send to the agent as a command.
        MCNitroDeskClientService.cachedXML = "<AgentCommands/>";
        assertEquals(ServiceResponse.SUCCESS, client.requestConfig().getResponseCode());
        waitFor(agent.commands);
        assertEquals("<AgentCommands/>", agent.commands.get(0));
    }

    @Test
    public void aCallerWithAnotherSignatureIsRefused() throws Exception {
        AgentHost.injector();
        // A signature not in NITRODESK_SIGNATURES.
        TouchDownAgent agent = installTouchDown("308201e53082014ea003020102");
        // OTHER_UID maps to the same package name, so the refusal must come from the signature,
        // not the name.
        shadowOf(app.getPackageManager()).setPackagesForUid(OTHER_UID, TOUCHDOWN);
        IMDMClientService client = bindClient();

        ShadowBinder.setCallingUid(OTHER_UID);
        assertEquals(ServiceResponse.FAILURE_AUTH, client.doRegister(firstRegistration()).getResponseCode());
        // This UID has no package mapped at all.
        ShadowBinder.setCallingUid(OTHER_UID + 1);
        assertEquals("an unknown caller fails the check too", ServiceResponse.FAILURE_AUTH,
                client.doRegister(firstRegistration()).getResponseCode());
        // Idles so that any reply sent asynchronously would have arrived before the check that
        // none did.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(agent.registrations.isEmpty());
    }

    /** wipeeas: the TouchDown processor registers with the app and sends it the wipe command. */
    @Test
    public void wipeEasSendsTheWipeCommandToTouchDown() throws Exception {
        Injector injector = AgentHost.injector();
        TouchDownAgent agent = installTouchDown(MCNitroDeskClientService.NITRODESK_SIGNATURES.iterator().next());
        // With a client set, the agent answers the registration, completing the handshake before
        // the wipe.
        agent.client = bindClient();
        ShadowBinder.setCallingUid(TOUCHDOWN_UID);
        net.quaritor.mobicontrol.settings.SettingsStorage settings =
                injector.getInstance(net.quaritor.mobicontrol.settings.SettingsStorage.class);
        // One account of type nitrodesk at index 0, so the wipe has an account to act on.
        settings.putValue(net.quaritor.mobicontrol.settings.SettingsKey.forNameAndKey("XEAS", "accountCount"),
                net.quaritor.mobicontrol.settings.SettingsValue.fromString("1"));
        for (String[] kv : new String[][] {{"id", "td@example.org"}, {"type", "nitrodesk"}, {"server", "mail.example.org"},
                {"user", "td"}, {"emailAddress", "td@example.org"}}) {
            settings.putValue(net.quaritor.mobicontrol.settings.SettingsKey.forNameAndKey("XEAS", kv[0]).withIndex(0),
                    net.quaritor.mobicontrol.settings.SettingsValue.fromString(kv[1]));
        }

        // The script command map is qualified by ScriptCommands. "apply" runs the feature named by
        // its argument.
        java.util.Map<String, Command> commands = injector.getInstance(com.google.inject.Key.get(
                new com.google.inject.TypeLiteral<java.util.Map<String, Command>>() {},
                net.quaritor.mobicontrol.script.ScriptCommands.class));
        assertTrue(commands.get("apply").execute(new String[] {"wipeeas"}).isSuccessful());
        waitFor(agent.commands);

        assertEquals(1, agent.commands.size());
        assertTrue(agent.commands.get(0), agent.commands.get(0).contains("<Command type='wipe'>"));
    }
}
