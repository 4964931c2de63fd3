package net.quaritor.mobicontrol.email.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;

import com.lge.mdm.LGMDMManager;

import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.email.LgExchangeConfigManager;
import net.quaritor.mobicontrol.email.exchange.configuration.AccountHandle;
import net.quaritor.mobicontrol.email.exchange.configuration.ExchangeAccount;
import net.quaritor.mobicontrol.logging.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Exchange accounts on the LG stand-in device, through the LG account helper. */
@RunWith(RobolectricTestRunner.class)
public class LgExchangeAccountTest {

    /** The id given to a new account holds its e-mail address, which a later read and the delete take from it. */
    @Test
    public void anAccountIsCreatedThenReadAndDeletedByItsId() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device1");
        ExchangeConfigHelper helper = new LgExchangeActiveSyncManager(
                new LgExchangeConfigManager(LGMDMManager.getInstance(), new ComponentName(context, "Admin")), context,
                AgentHost.injector().getInstance(Logger.class));
        ExchangeAccount account = ExchangeAccount.createAccount("ex@example.org", null);
        account.setServerPath("ex");
        account.setUsername("secret");
        account.setServerUrl("mail.example.org");
        account.setUserDomain("corp");

        AccountHandle handle = AccountHandle.of(helper.getMappingId(account, null), account.getContainer());
        assertNotNull(helper.getExchangeId());
        assertEquals("ex@example.org", helper.getConfigError(handle));
        helper.isConfigured(handle);
        assertNull("no Exchange account is left", helper.getExchangeId());
    }
}
