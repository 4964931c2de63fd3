package net.quaritor.mobicontrol.encryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import com.google.inject.Injector;
import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.payloadtest.Payloads;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingAction2;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.ui.StorageEncryptionDialogActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Storage encryption: "__setencryption <internal> <external>" applies; encrypting asks the user through a pending action. */
@RunWith(RobolectricTestRunner.class)
public class EncryptionPayloadTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);

    @Test
    public void encryptionRequestBecomesAPendingPromptThatOpensTheEncryptionDialog() throws Exception {
        // INACTIVE storage means an encryption request needs the user, which should produce a
        // pending prompt.
        shadowOf(dpm).setStorageEncryptionStatus(DevicePolicyManager.ENCRYPTION_STATUS_INACTIVE);
        Injector injector = AgentHost.injector();
        PendingActionManager pending = injector.getInstance(PendingActionManager.class);

        // "1 0" asks for internal encryption and leaves external off.
        assertTrue(Payloads.run(injector, "__setencryption 1 0").isSuccessful());
        // The prompt is added on background work, so the test polls for it rather than asserting
        // at once.
        assertTrue(Payloads.await(injector, 5, () -> pending.hasActionsOfType(PendingAction2.ENCRYPTION)));

        PendingAction action = pending.getActionsByType(PendingAction2.ENCRYPTION).get(0);
        // Sending the action's message is what tapping it does; the dialog start is then read from
        // the shadow app.
        injector.getInstance(MessageBus.class).sendMessage(action.getMessage());
        AgentHost.settle(injector);
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertNotNull(shown);
        assertEquals(StorageEncryptionDialogActivity.class.getName(), shown.getComponent().getClassName());

        // once the device reports the storage encrypted, the prompt goes away on the next apply
        shadowOf(dpm).setStorageEncryptionStatus(DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE);
        // Only the prompt's removal matters here, so the result is not checked.
        Payloads.run(injector, "__setencryption 1 0");
        assertTrue(Payloads.await(injector, 5, () -> !pending.hasActionsOfType(PendingAction2.ENCRYPTION)));
    }

    @Test
    public void droppingTheRequestDecryptsSilentlyAndUnsupportedStorageAsksNothing() throws Exception {
        // ACTIVE status plus encryption switched on gives "0 0" something to turn off, with no
        // prompt.
        shadowOf(dpm).setStorageEncryptionStatus(DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE);
        Injector injector = AgentHost.injector();
        ComponentName admin = injector.getInstance(com.google.inject.Key.get(ComponentName.class, net.quaritor.mobicontrol.admin.Admin.class));
        // setStorageEncryption needs an active admin.
        shadowOf(dpm).setActiveAdmin(admin);
        dpm.setStorageEncryption(admin, true);

        Payloads.run(injector, "__setencryption 0 0");
        assertTrue(Payloads.await(injector, 5, () -> !dpm.getStorageEncryption(admin)));

        // On UNSUPPORTED storage, a request for encryption must not prompt.
        shadowOf(dpm).setStorageEncryptionStatus(DevicePolicyManager.ENCRYPTION_STATUS_UNSUPPORTED);
        Payloads.run(injector, "__setencryption 1 1");
        // The condition never holds, so this just lets background work run for the whole wait
        // before absence is checked.
        Payloads.await(injector, 2, () -> false);
        assertFalse(injector.getInstance(PendingActionManager.class).hasActionsOfType(PendingAction2.ENCRYPTION));
    }
}
