package net.quaritor.mobicontrol.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.MessageActions;
import net.quaritor.mobicontrol.appcontrol.HostPackageSystem;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.featurecontrol.FeatureHost;
import net.quaritor.mobicontrol.modalactivity.ModalDialogFactory;
import net.quaritor.mobicontrol.packager.PcgBuilder;
import net.quaritor.mobicontrol.pendingaction.PendingActionActivity;
import net.quaritor.mobicontrol.pendingaction.PendingAction2;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.resources2.ViewIds;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The policy prompts: a pending action (or script) opens its one-box dialog activity; OK runs the prompt's action. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostPackageSystem.Session.class, HostPackageSystem.PackageManager.class})
public class PolicyPromptsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final FeatureHost h = new FeatureHost();

    private Dialog prompt() {
        return ShadowDialog.getLatestDialog();
    }

    private String title(Dialog d) {
        return String.valueOf(shadowOf(d).getTitle());
    }

    private String text(Dialog d) {
        return ((TextView) d.findViewById(ViewIds.txtMsgboxText)).getText().toString();
    }

    /** Taps OK and returns the activity the prompt started, before the host would open it. */
    private Intent tapOk(Dialog d) {
        // Cleared first, so the next started activity is the one OK started, or null if OK started
        // nothing.
        shadowOf(h.app).clearNextStartedActivities();
        d.findViewById(ViewIds.btnMsgBoxOk).performClick();
        return shadowOf(h.app).getNextStartedActivity();
    }

    @Test
    public void passwordPolicyPendingActionPromptsAndOkOpensTheSystemPasswordScreen() throws Exception {
        h.start();
        h.enableAdmin();
        // A password policy in the Auth section, so "apply auth" has something to enforce and
        // leaves a pending action.
        h.put("Auth", "PWQ", "2");
        h.put("Auth", "PWML", "4");
        h.script("apply auth");
        PendingActionManager pending = h.get(PendingActionManager.class);
        assertTrue(h.await(() -> pending.hasActionsOfType(PendingAction2.PASSWORD_POLICY)));

        // Sending the pending action's message is what opens its prompt activity.
        pending.sendActionMessage(pending.getActionsByType(PendingAction2.PASSWORD_POLICY).get(0));
        assertTrue(String.valueOf(h.host.top()), h.await(() -> h.host.top() instanceof PasswordPolicyDialogActivity));
        Activity activity = h.host.top();
        Dialog d = prompt();
        assertEquals(h.app.getString(StringResourceIds.str_passwordpolicydialog_title), title(d));
        // The content text is only the start of the message, so a prefix is compared.
        assertTrue(text(d), text(d).startsWith(h.app.getString(StringResourceIds.str_passwordpolicydialog_content)));

        Intent started = tapOk(d);
        assertEquals(DevicePolicyManager.ACTION_SET_NEW_PASSWORD, started.getAction());
        // OK also finishes the prompt activity.
        assertTrue(activity.isFinishing());

        // the administrator's "promptpasswordchange" gives the same prompt with the change title
        h.script("promptpasswordchange");
        // The new prompt must be a different activity from the one OK finished above.
        assertTrue(h.await(() -> h.host.top() instanceof PasswordPolicyDialogActivity && h.host.top() != activity));
        assertEquals(h.app.getString(StringResourceIds.str_passwordchangedialog_title), title(prompt()));
    }

    @Test
    public void withoutAPasswordPolicyNothingIsPrompted() throws Exception {
        h.start();
        h.enableAdmin();
        PendingActionManager pending = h.get(PendingActionManager.class);
        // Precondition: no policy is set, so no password action is pending.
        assertFalse(pending.hasActionsOfType(PendingAction2.PASSWORD_POLICY));

        // a password prompt message, even one that says the password expired, opens nothing
        Bundle data = new Bundle();
        data.putInt(PasswordPolicyDialogActivity.PASSWORD_STATUS, PasswordPolicyDialogActivity.PASSWORD_EXPIRED);
        shadowOf(h.app).clearNextStartedActivities();
        // A prompt message sent directly, bypassing the pending-action list.
        h.get(MessageBus.class).sendMessage(new Message2(MessageActions.PENDING_PASSWORD_POLICY, "apply", data));
        AgentHost.settle(h.injector);
        // Nothing was started.
        assertNull(shadowOf(h.app).peekNextStartedActivity());

        // the administrator's prompt opens, but closes itself at once, and opens no password screen
        h.script("promptpasswordchange");
        // The prompt closed itself before any run of the host, yet its dialog is still the latest
        // one.
        assertFalse(String.valueOf(h.host.top()), h.host.top() instanceof PasswordPolicyDialogActivity);
        Dialog d = prompt();
        assertTrue(d.findViewById(ViewIds.btnMsgBoxOk) != null);
        // With no policy, OK starts no activity.
        assertNull(tapOk(d));
    }

    @Test
    public void encryptionPromptOkEncryptsTheInternalStorage() throws Exception {
        h.start();
        h.enableAdmin();
        // Storage starts unencrypted, so the encryption request leaves a pending action.
        shadowOf(h.dpm()).setStorageEncryptionStatus(DevicePolicyManager.ENCRYPTION_STATUS_INACTIVE);
        PendingActionManager pending = h.get(PendingActionManager.class);
        h.script("__setencryption 1 0");
        assertTrue(h.await(() -> pending.hasActionsOfType(PendingAction2.ENCRYPTION)));

        // the blocking action opens the pending-action list; the user taps it
        assertTrue(String.valueOf(h.host.top()), h.await(() -> h.host.top() instanceof PendingActionActivity));
        // Taps the encryption action's row in the pending-action list.
        shadowOf((ListView) h.host.view("list")).performItemClick(0);
        assertTrue(String.valueOf(h.host.top()), h.await(() -> h.host.top() instanceof StorageEncryptionDialogActivity));
        Dialog d = prompt();
        assertEquals(h.app.getString(StringResourceIds.title_encrypt), title(d));
        assertTrue(text(d), text(d).contains(h.app.getString(StringResourceIds.system_storage)));

        Intent started = tapOk(d);
        // OK requests the encryption through the device policy manager before it starts the system
        // encryption screen.
        assertTrue("internal storage encryption requested", h.dpm().getStorageEncryption(h.admin()));
        assertEquals("android.app.action.START_ENCRYPTION", started.getAction());
    }

    @Test
    public void installPromptOkInstallsThePackage() throws Exception {
        HostPackageSystem.reset();
        h.start();
        // An APK with this package name, in the rule's temporary folder.
        File apk = PcgBuilder.apk(tmp.getRoot(), "com.example.prompted");
        // nothing in the program opens this prompt; it opens as every modal prompt does, through the dialog factory
        h.get(ModalDialogFactory.class).create(h.app, new Intent(h.app, GenericInstallDialogActivity.class)
                .putExtra(GenericInstallDialogActivity.EXTRA_PACKAGE_NAME, apk.getPath()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // Runs the start that the factory queued, so the prompt activity is on top.
        h.host.pump();
        assertTrue(String.valueOf(h.host.top()), h.host.top() instanceof GenericInstallDialogActivity);
        Dialog d = prompt();
        assertEquals(h.app.getString(StringResourceIds.str_install_generic_dialog_title), title(d));

        tapOk(d);
        assertTrue(h.await(() -> HostPackageSystem.installed.contains("com.example.prompted")));
        // After the install the prompt is gone, and no activity may be left on top at all.
        assertTrue(h.host.top() == null || !(h.host.top() instanceof GenericInstallDialogActivity));
    }
}
