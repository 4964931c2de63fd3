/*
 * Reads a delta package list from a binary payload, turns each package table into a
 * PackageDescriptor tagged with its install-order index, and passes each descriptor to the
 * installer's reportStatus. The payload is read strictly in order: one leading string that is
 * skipped, then one string per package, then an optional install-order string. A read failure is
 * logged and the remaining steps are skipped, but a standard message is still answered.
 */
package net.quaritor.a.handlers;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quaritor.comm.CommException;
import net.quaritor.comm.DeltaPackageListMessage;
import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.messaging.queue.ControllableMessageQueue;
import net.quaritor.mobicontrol.storage.DeviceEnvironment;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.packager.PackageDescriptor;
import net.quaritor.mobicontrol.packager.PackageInstaller2;
import net.quaritor.mobicontrol.util.KeyValueStore;
import net.quaritor.mobicontrol.util.StringUtils;

import org.jetbrains.annotations.NotNull;

public class DeltaPackageListHandler extends MessageHandlerBase<DeltaPackageListMessage>
{
    /**
     * Package tables store their unique name under this prefix plus the 1-based package number.
     */
    private static final String PACKAGE_KEY_PREFIX = "Pck";
    private static final String INSTALL_ORDER = "InstallOrder";

    private final DeviceEnvironment packageSettings;
    private final PackageInstaller2 packager;

    @Inject
    public DeltaPackageListHandler(@NotNull ControllableMessageQueue messageQueue, @NotNull PackageInstaller2 packager, @NotNull Logger logger, @NotNull
            DeviceEnvironment packageSettings)
    {
        super(messageQueue, logger);
        this.packageSettings = packageSettings;
        this.packager = packager;
    }

    @Override
    public void process(DeltaPackageListMessage message) throws CommException
    {
        try
        {
            BinaryBuffer payload = message.getPayload();
            // The order of these reads matters: each one advances the shared payload position.
            Map<String, KeyValueStore> packageTables = readPackageTables(message.getPackageCount(), payload);
            List<String> installOrder = readInstallOrder(payload);
            Map<String, Integer> indexes = indexByName(installOrder);
            List<PackageDescriptor> packageDescriptors = buildDescriptors(indexes, packageTables);

            installPackages(packageDescriptors);
        } catch (IOException ex)
        {
            getLogger().error("[pack][DeltaPackageListHandler][handle] Invalid DELTA_PACKAGE_LIST_MSG", ex);
        }

        if (message.isStandard())
        {
            sendAsResponse(message);
        }
    }

    private void installPackages(List<PackageDescriptor> packageDescriptors)
    {
        for (PackageDescriptor descriptor : packageDescriptors)
        {
            packager.reportStatus(descriptor);
            getLogger().debugFormat("[pack][DeltaPackageListHandler][handle] - package: %s", descriptor);
        }
    }

    private List<String> readInstallOrder(BinaryBuffer payload) throws IOException
    {
        List<String> installOrder;
        // The install-order block is optional; if no bytes remain after the package tables, the
        // order is empty and every package gets index 0.
        if (payload.position() < payload.size())
        {
            KeyValueStore orderList = new KeyValueStore(payload.readString());
            installOrder = StringUtils.splitToList(orderList.getString(INSTALL_ORDER), ",");
        } else
        {
            installOrder = Collections.emptyList();
        }
        return installOrder;
    }

    /**
     * Maps each name to its position in the list; a repeated name keeps its last position, e.g.
     * [a,b,a] gives a=2, b=1.
     */
    private Map<String, Integer> indexByName(List<String> installOrder)
    {
        Map<String, Integer> result = new HashMap<String, Integer>();

        for (int i = 0; i < installOrder.size(); i++)
        {
            result.put(installOrder.get(i), i);
        }
        return result;
    }

    private Map<String, KeyValueStore> readPackageTables(int pkgCount, BinaryBuffer payload) throws IOException
    {
        // Skips a leading string before the package tables.
        payload.readString();

        Map<String, KeyValueStore> packageTables = new HashMap<String, KeyValueStore>();
        for (int i = 1; i <= pkgCount; i++)
        {
            // Table i names itself under key Pck+i, e.g. the third table's name is read from Pck3;
            // a repeated name replaces the earlier table.
            KeyValueStore pkgTable = new KeyValueStore(payload.readString());
            String key = PACKAGE_KEY_PREFIX + i;
            String uniqueName = pkgTable.getString(key);
            packageTables.put(uniqueName, pkgTable);
        }
        return packageTables;
    }

    /**
     * Iterates a HashMap, so the list order is arbitrary; install order travels only as the index
     * inside each descriptor.
     */
    private List<PackageDescriptor> buildDescriptors(Map<String, Integer> indexes, Map<String, KeyValueStore> serializedTables)
    {
        List<PackageDescriptor> packageDescriptors = new ArrayList<PackageDescriptor>();
        for (Map.Entry<String, KeyValueStore> table : serializedTables.entrySet())
        {
            String uniqueName = table.getKey();

            // Packages missing from the install order default to 0, sharing the first position.
            int installOrderIdx = 0;
            if (indexes.containsKey(uniqueName))
            {
                installOrderIdx = indexes.get(uniqueName);
            }
            PackageDescriptor descriptor = PackageDescriptor.fromConfig(uniqueName, table.getValue(), installOrderIdx, packageSettings);
            packageDescriptors.add(descriptor);
        }
        return packageDescriptors;
    }
}
