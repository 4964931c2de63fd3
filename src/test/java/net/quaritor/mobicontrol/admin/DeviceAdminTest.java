package net.quaritor.mobicontrol.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DeviceAdminReceiver;
import android.content.Intent;
import java.util.List;
import net.quaritor.mobicontrol.featurecontrol.FeatureHost;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingAction2;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.ui.ActivateAdminActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Device administration, from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAdminTest {

    /**
     * JUnit makes a new instance per test, so each test gets a fresh FeatureHost.
     */
    private final FeatureHost h = new FeatureHost();

    @Test
    public void cancelledActivationLeavesAPendingActionThatOpensTheActivationScreen() throws Exception {
        h.start();
        // A cancelled activation must leave exactly one device-admin pending action.
        h.send("net.quaritor.mobicontrol.admin.onEnableCanceled", null);
        PendingActionManager pending = h.get(PendingActionManager.class);
        List<PendingAction> actions = pending.getActionsByType(PendingAction2.DEVICE_ADMIN);
        assertEquals(1, actions.size());

        pending.sendActionMessage(actions.get(0));
        h.settle();
        // On failure the message names the activity that is on top instead.
        assertTrue(String.valueOf(h.host.top()), h.await(() -> h.host.top() instanceof ActivateAdminActivity));

        // Enabling the admin is what clears the pending action, so the check waits for it.
        h.enableAdmin();
        assertTrue(h.await(() -> !pending.hasActionsOfType(PendingAction2.DEVICE_ADMIN)));
    }

    @Test
    public void enablingMarksTheAdminActiveAndDisablingDeactivatesIt() throws Exception {
        h.start();
        AdminContext admin = h.get(AdminContext.class);
        assertFalse(admin.isAdminActive());
        h.enableAdmin();
        assertTrue(admin.isAdminActive());

        // The admin is removed before the disabled broadcast so the state matches when the
        // broadcast is handled.
        h.dpm().removeActiveAdmin(h.admin());
        h.adminBroadcast(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED);
        assertFalse(admin.isAdminActive());
    }
}
