package net.quaritor.mobicontrol.apn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import com.google.inject.Injector;
import java.util.ArrayList;
import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.payloadtest.CarriersProvider;
import net.quaritor.mobicontrol.payloadtest.Payloads;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** APN: the "APN" section then "apply apn" creates the APN in the telephony carriers table. */
@RunWith(RobolectricTestRunner.class)
public class ApnPayloadTest {

    private static final String SECTION = "writeprivateprofstring APN count 1\n"
            + "writeprivateprofstring APN AccessPointName0 corp.apn\nwriteprivateprofstring APN DisplayName0 Corp\n"
            + "writeprivateprofstring APN CountryCode0 302\nwriteprivateprofstring APN NetworkCode0 720\n"
            + "writeprivateprofstring APN AccessPointType0 3\nwriteprivateprofstring APN IsDefault0 1\n"
            + "writeprivateprofstring APN id0 A1\n";

    private CarriersProvider carriers;

    @Before
    public void provider() {
        carriers = Robolectric.setupContentProvider(CarriersProvider.class, "telephony");
    }

    @Test
    public void sectionCreatesTheApnApplyingAgainKeepsItAndWipeRemovesIt() throws Exception {
        Injector injector = AgentHost.injector();
        Payloads.run(injector, SECTION + "apply apn");
        assertTrue(Payloads.await(injector, 5, () -> carriers.rows.size() == 1 && carriers.preferred != -1));
        long id = carriers.rows.keySet().iterator().next();
        ContentValues row = carriers.rows.get(id);
        assertEquals("corp.apn", row.getAsString("apn"));
        assertEquals("302720", row.getAsString("numeric"));
        assertEquals("default, mms", row.getAsString("type"));
        assertEquals(id, carriers.preferred);

        Payloads.run(injector, "apply apn");
        Payloads.await(injector, 2, () -> false);
        assertEquals("applying again keeps the APN", new ArrayList<>(java.util.Arrays.asList(id)),
                new ArrayList<>(carriers.rows.keySet()));

        injector.getInstance(MessageBus.class).sendMessage(Message2.create("net.quaritor.mobicontrol.agentWipe"));
        assertTrue(Payloads.await(injector, 5, () -> carriers.rows.isEmpty()));
    }

    @Test
    public void apnRemovedOnTheDeviceIsCreatedAgainAndADroppedOneIsDeleted() throws Exception {
        Injector injector = AgentHost.injector();
        Payloads.run(injector, SECTION + "apply apn");
        assertTrue(Payloads.await(injector, 5, () -> carriers.rows.size() == 1));
        carriers.rows.clear();

        Payloads.run(injector, "apply apn");
        assertTrue("re-created", Payloads.await(injector, 5, () -> carriers.rows.size() == 1));

        // the server replaces the APN by another one (other id)
        Payloads.run(injector, "writeprivateprofstring APN id0 B2\nwriteprivateprofstring APN MdmId0\n"
                + "writeprivateprofstring APN AccessPointName0 other.apn\napply apn");
        assertTrue(Payloads.await(injector, 5, () -> carriers.rows.size() == 1
                && "other.apn".equals(carriers.rows.values().iterator().next().getAsString("apn"))));
    }

    @Test
    public void invalidCountryCodeCreatesNothing() throws Exception {
        Injector injector = AgentHost.injector();
        Payloads.run(injector, SECTION + "writeprivateprofstring APN CountryCode0 1000\napply apn");
        Payloads.await(injector, 2, () -> false);
        assertTrue(carriers.rows.isEmpty());
    }
}
