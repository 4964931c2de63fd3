package net.quaritor.mobicontrol.email;

import net.quaritor.mobicontrol.featurecontrol.SamsungApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.enterprise.Account;
import android.app.enterprise.EmailAccountPolicy;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.inject.Injector;

import java.util.List;

import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.Launcher;
import net.quaritor.mobicontrol.email.common.EmailAccountType;
import net.quaritor.mobicontrol.email.exchange.activity.EasPasswordDialogActivity;
import net.quaritor.mobicontrol.email.pendingaction.AccountType;
import net.quaritor.mobicontrol.email.pendingaction.PendingActionCoordinator;
import net.quaritor.mobicontrol.email.popimap.activity.EmailPasswordDialogActivity;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** POP/IMAP accounts from the EmailConfig section on the Samsung stand-in device. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SamsungApp.class)
public class PopImapAccountTest {

    private final Launcher.Host host = new Launcher.Host(RuntimeEnvironment.getApplication());

    @AfterClass
    public static void plainDevice() {
        SamsungApp.clear();
    }

    /**
     * An account without password waits as a pending EMAIL action; the user opens it, the password dialog shows,
     * and OK creates the account on the device with the typed password. (apply eas itself stops before the
     * pending action: see the report, the mapping table's id columns are blank.)
     */
    @Test
    public void missingPasswordIsAskedForAndTheAccountIsCreated() throws Exception {
        Injector injector = AgentHost.injector();
        PendingActionCoordinator pending = injector.getInstance(PendingActionCoordinator.class);
        List<PendingAction> actions = queueAccountWithoutPassword(injector, "imap", "imap.example.org", "993", "user");
        assertEquals(1, actions.size());

        answerPassword(injector, actions.get(0));

        EmailAccountPolicy device = new EmailAccountPolicy();
        long id = device.getAccountId("user", "imap.example.org", "IMAP");
        assertTrue("the account is on the device", id > 0);
        Account account = device.getAccountDetails(id);
        assertEquals("user@example.org", account.mEmailAddress);
        assertEquals("secret", account.mSettings.get("incomingPassword"));
        assertEquals("incoming SSL from its own setting", true, account.mSettings.get("incomingSsl"));
        assertTrue(pending.getPendingActions(AccountType.POP_IMAP).isEmpty());
    }

    /** A POP account that is on the device already is not added again, and its pending action is dropped. */
    @Test
    public void popAccountAlreadyOnTheDeviceDropsItsPendingAction() throws Exception {
        Injector injector = AgentHost.injector();
        new EmailAccountPolicy().addNewAccount("user@example.org", "POP3", "pop.example.org", 995, "user@example.org",
                "old", "", "smtp.example.org", 587, "user@example.org", "old");
        List<PendingAction> actions = queueAccountWithoutPassword(injector, "pop", "pop.example.org", "995", "user@example.org");

        answerPassword(injector, actions.get(0));

        assertTrue(injector.getInstance(PendingActionCoordinator.class).getPendingActions(AccountType.POP_IMAP).isEmpty());
    }

    /** Stores one account of the given type without a password and queues its pending action. */
    private List<PendingAction> queueAccountWithoutPassword(Injector injector, String type, String inHost, String inPort,
                                                            String user) throws Exception {
        EmailStand.put(injector, "EmailConfig", -1, "accountCount", "1");
        EmailStand.put(injector, "EmailConfig", 0, "id", "acc1", "type", type, "address", "user@example.org",
                "inHost", inHost, "inPort", inPort, "inUser", user, "inAuthType", "1", "inUseSSL", "1",
                "outHost", "smtp.example.org", "outPort", "587", "outUser", user, "outAuthType", "1");
        PendingActionCoordinator pending = injector.getInstance(PendingActionCoordinator.class);
        pending.addAccount(AccountType.POP_IMAP,
                injector.getInstance(EmailReaderRegistry.class).readType(EmailAccountType.POP_IMAP).get("ACC1"));
        List<PendingAction> actions = pending.getPendingActions(AccountType.POP_IMAP);
        EmailStand.drain(injector);
        host.runFor(0.5);
        return actions;
    }

    /** The user taps the action in the pending-action list, types the password and presses OK. */
    private void answerPassword(Injector injector, PendingAction action) throws Exception {
        injector.getInstance(PendingActionManager.class).sendActionMessage(action);
        EmailStand.drain(injector);
        host.pump();
        assertTrue(host.top() instanceof EmailPasswordDialogActivity);
        host.perform("type ipe_password secret");
        host.perform("tap ipe_ok_button");
        host.runFor(1);
        EmailStand.drain(injector);
    }

    /** Once an account is configured, the device's e-mail app is opened at its start screen. */
    @Test
    public void configuredEmailOpensTheEmailApp() throws Exception {
        Injector injector = AgentHost.injector();
        ComponentName emailApp = new ComponentName("com.android.email", "com.android.email.Welcome");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(emailApp);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(emailApp, launcher);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens the start opened
        }

        injector.getInstance(net.quaritor.mobicontrol.messagebus.MessageBus.class)
                .sendMessageSilent(net.quaritor.mobicontrol.messagebus.Message2.create("net.quaritor.mobicontrol.samsung.email.CONFIGURED"));
        AgentHost.settle(injector);

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("com.android.email", started.getPackage());
    }

    /**
     * agentWipe removes the e-mail sections. (With an Exchange account in XEAS the wipe stops at the blank id column
     * of the mapping table before this step, and device accounts are never found: see the report.)
     */
    @Test
    public void agentWipeRemovesTheEmailSettings() throws Exception {
        Injector injector = AgentHost.injector();
        EmailStand.put(injector, "EmailConfig", -1, "accountCount", "1");
        EmailStand.put(injector, "EmailConfig", 0, "id", "acc1", "type", "pop", "address", "user@example.org",
                "inHost", "pop.example.org", "inUser", "user", "outHost", "smtp.example.org", "outUser", "user");

        injector.getInstance(net.quaritor.mobicontrol.messagebus.MessageBus.class)
                .sendMessageSilent(net.quaritor.mobicontrol.messagebus.Message2.create("net.quaritor.mobicontrol.agentWipe"));
        AgentHost.settle(injector);
        EmailStand.drain(injector);

        assertEquals(null, EmailStand.get(injector, "EmailConfig", 0, "id"));
        assertTrue(injector.getInstance(EmailReaderRegistry.class).readType(EmailAccountType.POP_IMAP).isEmpty());
    }
}
