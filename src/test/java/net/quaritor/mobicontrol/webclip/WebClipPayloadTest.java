package net.quaritor.mobicontrol.webclip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import com.google.inject.Injector;
import java.util.ArrayList;
import java.util.List;
import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.payloadtest.Payloads;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Web clips: the "Webclips" section then "apply Webclips" asks the launcher for home-screen shortcuts; wipe removes them. */
@RunWith(RobolectricTestRunner.class)
public class WebClipPayloadTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Lists "name=url" for each broadcast with this action since the last clear. The
     * shortcut-intent extra is cast to Intent, so a broadcast without it throws.
     */
    private List<String> shortcuts(String action) {
        List<String> names = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                names.add(i.getStringExtra(Intent.EXTRA_SHORTCUT_NAME) + "=" + ((Intent) i.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getDataString());
            }
        }
        return names;
    }

    @Test
    public void clipsBecomeShortcutsAReplacedClipIsRemovedAndWipeRemovesTheRest() throws Exception {
        Injector injector = AgentHost.injector();
        Payloads.run(injector, "writeprivateprofstring Webclips Count 1\nwriteprivateprofstring Webclips Name0 Portal\n"
                + "writeprivateprofstring Webclips Url0 http://127.0.0.1/portal\napply Webclips");
        // This is checked with no wait, so the install broadcast goes out while run is still
        // working.
        assertEquals("[Portal=http://127.0.0.1/portal]", shortcuts(WebClipProcessor.INSTALL_ACTION).toString());

        // Cleared so the next checks see only the broadcasts from the following apply.
        shadowOf(app).clearBroadcastIntents();
        // Count is not sent again and stays 1. Slot 0 is replaced, so Portal is uninstalled and
        // Wiki installed.
        Payloads.run(injector, "writeprivateprofstring Webclips Name0 Wiki\n"
                + "writeprivateprofstring Webclips Url0 http://127.0.0.1/wiki\napply Webclips");
        assertEquals("[Portal=http://127.0.0.1/portal]", shortcuts(WebClipProcessor.UNINSTALL_ACTION).toString());
        assertEquals("[Wiki=http://127.0.0.1/wiki]", shortcuts(WebClipProcessor.INSTALL_ACTION).toString());

        shadowOf(app).clearBroadcastIntents();
        // Wipe comes as a bus message, not a command. settle lets it be handled before the check.
        injector.getInstance(MessageBus.class).sendMessage(Message2.create("net.quaritor.mobicontrol.agentWipe"));
        AgentHost.settle(injector);
        // Only Wiki is left to remove, because Portal was uninstalled by the previous apply.
        assertEquals("[Wiki=http://127.0.0.1/wiki]", shortcuts(WebClipProcessor.UNINSTALL_ACTION).toString());
    }
}
