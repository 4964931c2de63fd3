package net.quaritor.mobicontrol.email;

import net.quaritor.mobicontrol.featurecontrol.SamsungApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.enterprise.EnterpriseDeviceManager;
import android.os.Bundle;
import android.os.Parcel;

import com.google.inject.Injector;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.Launcher;
import net.quaritor.mobicontrol.email.common.EmailAccountType;
import net.quaritor.mobicontrol.email.exchange.ExchangeConfigHelper;
import net.quaritor.mobicontrol.email.exchange.activity.EasPasswordDialogActivity;
import net.quaritor.mobicontrol.email.exchange.configuration.BaseExchangeAccount;
import net.quaritor.mobicontrol.email.exchange.configuration.ExchangeAccount;
import net.quaritor.mobicontrol.email.pendingaction.AccountType;
import net.quaritor.mobicontrol.email.pendingaction.PendingActionCoordinator;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Exchange accounts from the XEAS section on the Samsung stand-in device. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SamsungApp.class)
public class ExchangeAccountTest {

    private final Launcher.Host host = new Launcher.Host(RuntimeEnvironment.getApplication());

    @AfterClass
    public static void plainDevice() {
        SamsungApp.clear();
    }

    /** An account handed on in a parcel, as to the password dialog, keeps each of its allowed domains. */
    @Test
    public void allowedDomainsComeBackFromTheParcelOneByOne() throws Exception {
        Injector injector = AgentHost.injector();
        EmailStand.put(injector, "XEAS", -1, "accountCount", "1");
        putAccount(injector, 0, "ex", "peakDays", "a.example,b.example");
        BaseExchangeAccount account = (BaseExchangeAccount)
                injector.getInstance(EmailReaderRegistry.class).readType(EmailAccountType.EXCHANGE).get("EX@EXAMPLE.ORG");

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(account, 0);
        parcel.setDataPosition(0);
        BaseExchangeAccount back = parcel.readParcelable(BaseExchangeAccount.class.getClassLoader());
        assertEquals(new HashSet<>(Arrays.asList("a.example", "b.example")), back.getAllowedDomains());
    }

    /**
     * A deferred Exchange account waits as a pending EAS action; its dialog takes the password and hands the account
     * back to the Exchange processor ("eas.COMPLETE"). Creation then stops at the mapping table's blank id columns.
     */
    @Test
    public void missingPasswordOpensTheEasDialogAndOkHandsTheAccountBack() throws Exception {
        Injector injector = AgentHost.injector();
        EmailStand.put(injector, "XEAS", -1, "accountCount", "1");
        putAccount(injector, 0, "ex", "domain", "corp");
        PendingActionCoordinator pending = injector.getInstance(PendingActionCoordinator.class);
        pending.addAccount(AccountType.EXCHANGE,
                injector.getInstance(EmailReaderRegistry.class).readType(EmailAccountType.EXCHANGE).get("EX@EXAMPLE.ORG"));
        List<PendingAction> actions = pending.getPendingActions(AccountType.EXCHANGE);
        assertEquals(1, actions.size());
        EmailStand.drain(injector);
        host.runFor(0.5);

        final List<Message2> complete = new CopyOnWriteArrayList<>();
        injector.getInstance(MessageBus.class).register("net.quaritor.mobicontrol.eas.COMPLETE", new MessageListener() {
            @Override
            public void receive(Message2 message) {
                complete.add(message);
            }
        });
        injector.getInstance(PendingActionManager.class).sendActionMessage(actions.get(0));
        EmailStand.drain(injector);
        host.pump();
        assertTrue(host.top() instanceof EasPasswordDialogActivity);
        host.perform("type eas_password secret");
        host.perform("tap eas_ok_button");
        host.runFor(1);
        EmailStand.drain(injector);

        assertEquals(1, complete.size());
        assertNotNull(complete.get(0).getBundle().get("settings"));
        assertFalse(host.top() instanceof EasPasswordDialogActivity);
    }

    /**
     * "eas.COMPLETE" for an account the device already has is not applied again: a reapply with only this account
     * would drop the other account's pending action as stale. (The listener currently stops even before its
     * device-account check, at the mapping table's blank id column.)
     */
    @Test
    public void completeForAnAccountAlreadyOnTheDeviceDoesNotApplyItAgain() throws Exception {
        Injector injector = AgentHost.injector();
        EmailStand.put(injector, "XEAS", -1, "accountCount", "2");
        putAccount(injector, 0, "ex", "domain", "corp");
        putAccount(injector, 1, "other", "domain", "corp");
        Map<String, EmailEntry> xeas = injector.getInstance(EmailReaderRegistry.class).readType(EmailAccountType.EXCHANGE);
        ExchangeAccount settings = (ExchangeAccount) xeas.get("EX@EXAMPLE.ORG");
        new EnterpriseDeviceManager(RuntimeEnvironment.getApplication()).getExchangeAccountPolicy().addNewAccount("ex", "ex",
                null, "corp", 0, 443, true, "mail.example.org", "ex", "secret", false, true, "ex@example.org", true, false,
                false, null, null);
        assertTrue(injector.getInstance(ExchangeConfigHelper.class).getAccountIdOptional(settings, null).isPresent());
        PendingActionCoordinator pending = injector.getInstance(PendingActionCoordinator.class);
        pending.addAccount(AccountType.EXCHANGE, xeas.get("OTHER@EXAMPLE.ORG"));
        EmailStand.drain(injector);

        Bundle data = new Bundle();
        data.putParcelable("settings", settings);
        injector.getInstance(MessageBus.class).sendMessageSilent(
                Message2.create("net.quaritor.mobicontrol.eas.COMPLETE", "apply_configuration", data));
        AgentHost.settle(injector);
        EmailStand.drain(injector);

        List<PendingAction> actions = pending.getPendingActions(AccountType.EXCHANGE);
        assertEquals("the other account still waits for its password", 1, actions.size());
        assertEquals("other@example.org", actions.get(0).getId());
    }

    /** Exchange account {@code index} of the XEAS section: {@code user}@example.org on mail.example.org, with one more field. */
    private static void putAccount(Injector injector, int index, String user, String key, String value) {
        EmailStand.put(injector, "XEAS", index, "id", user + "@example.org", "type", "exchange", "server", "mail.example.org",
                "user", user, "emailAddress", user + "@example.org", key, value);
    }
}
