/*
 * Stores the primary and backup server lists in SettingsStorage, one section per ServerRole. Each
 * address sits under a key built from its priority group and a 1-based index. Priority and group
 * are the same number: group 0 uses the DeploySvr prefix, and groups 1 to 4 use PDS<group>_.
 * Loading reads up to five groups and returns them in priority order, shuffled within each group.
 * Saving clears the section and rewrites the addresses group by group. saveServer and loadServer
 * keep a separate single-server record, and loadLegacyServers reads the same prefixes from a
 * KeyValueStore.
 */
package net.quaritor.deployment;

import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;
import net.quaritor.mobicontrol.util.KeyValueStore;
import net.quaritor.mobicontrol.util.Preconditions2;

/**
 * Storage for deployment servers.
 */
public class DeploymentStorage {
    public static final String PREFIX = "DeploySvr";
    public static final String PDS_PREFIX = "PDS";

    public static final int DEFAULT_PRIORITY = 0;

    public static final String ADDRESS_KEY = "Address";
    public static final String PRIORITY_KEY = "Priority";
    public static final String BACKUP_KEY = "Backup";

    /**
     * Only groups 0 to 4 are read. saveServers will write a priority of 5 or more, but those
     * servers are never loaded back.
     */
    private static final int MAX_SERVER_GROUPS = 5;

    private final SettingsStorage storage;

    @Inject
    public DeploymentStorage(final SettingsStorage storage) {
        Preconditions2.assertArgument(storage, "storage parameter can't be null.");
        this.storage = storage;
    }

    public DeploymentServerList loadAll() {
        DeploymentServerList servers = DeploymentServerList.createEmpty();
        // Primary servers come first, and each role is already shuffled within its priority
        // groups.
        servers.addAll(loadServers(ServerRole.PRIMARY));
        servers.addAll(loadServers(ServerRole.BACKUP));
        return servers;
    }

    /**
     * Example: stored priorities 0, 0, 1 for hosts a, b, c give a and b in random order, followed
     * by c. lastPriority starts at 0, so a leading group of priority 0 is not flushed early. If
     * the lowest priority is higher, the first flush only shuffles an empty list.
     */
    public DeploymentServerList loadServers(ServerRole role) {
        DeploymentServerList servers = loadStoredServers(role);
        DeploymentServerList sorted = servers.sortedByPriority();

        int lastPriority = 0;
        DeploymentServerList serversToShuffle = DeploymentServerList.createEmpty();
        DeploymentServerList result = DeploymentServerList.createEmpty();

        // Groups keep priority order, servers within one priority are shuffled
        for (DeploymentServer server : sorted) {
            if (server.getPriority() != lastPriority) {
                lastPriority = server.getPriority();
                serversToShuffle.shuffle();
                result.addAll(serversToShuffle);
                serversToShuffle.clear();
            }
            serversToShuffle.add(server);
        }

        // Flushes the last group, which no priority change inside the loop ever reaches.
        serversToShuffle.shuffle();
        result.addAll(serversToShuffle);

        return result;
    }

    /**
     * Keys are the prefix plus a 1-based index, for example DeploySvr1, DeploySvr2, PDS1_1. Each
     * server gets its group as its priority and is never a backup.
     */
    public static DeploymentServerList loadLegacyServers(final KeyValueStore storage) {
        DeploymentServerList servers = DeploymentServerList.createEmpty();
        for (int group = 0; group < MAX_SERVER_GROUPS; group++) {
            int index = 0;
            while (true) {
                String keyPrefix = getKeyPrefix(group);
                String address = storage.getString(keyPrefix + (index + 1));
                if (!TextUtils.isEmpty(address)) {
                    servers.add(DeploymentServer.parse(address, group, false));
                    index++;
                } else {
                    // A group whose first key is empty ends the search over all groups.
                    if (index == 0) {
                        return servers;
                    }
                    break;
                }
            }
        }
        return servers;
    }

    private DeploymentServerList loadStoredServers(ServerRole role) {
        DeploymentServerList servers = DeploymentServerList.createEmpty();
        for (int group = 0; group < MAX_SERVER_GROUPS; group++) {
            int index = 0;
            while (true) {
                String keyPrefix = getKeyPrefix(group);
                // Priority is the group number and the backup flag comes from the role, because
                // only the address is stored.
                String address = storage.getValue(SettingsKey.forNameAndKey(role.getName(), keyPrefix).withIndex(index + 1)).getString().orNull();
                if (!TextUtils.isEmpty(address)) {
                    servers.add(DeploymentServer.parse(address, group, role.isBackup()));
                    index++;
                } else {
                    // An empty slot only ends this group, so a missing group does not hide later
                    // groups. Groups 0 and 2 stored without group 1 load as both groups.
                    break;
                }
            }
        }
        return servers;
    }

    /**
     * Group 0 gives DeploySvr and group 3 gives PDS3_. String.format with no arguments returns
     * PREFIX unchanged, since it holds no format specifiers.
     */
    public static String getKeyPrefix(final int group) {
        StringBuilder builder = new StringBuilder();
        if (group == 0) {
            builder.append(String.format(PREFIX));
        } else {
            builder.append(String.format(PDS_PREFIX + "%d_", group));
        }
        return builder.toString();
    }

    public void saveServer(String role, DeploymentServer server) {
        // Writes one server as three keys in the section named by role, overwriting any earlier
        // record for that role.
        storage.putValue(SettingsKey.forNameAndKey(role, ADDRESS_KEY), SettingsValue.fromString(server.getAddress()));
        storage.putValue(SettingsKey.forNameAndKey(role, PRIORITY_KEY), SettingsValue.fromInt(server.getPriority()));
        storage.putValue(SettingsKey.forNameAndKey(role, BACKUP_KEY), SettingsValue.fromBoolean(server.isBackup()));
    }

    public DeploymentServer loadServer(String role) {
        // A missing address reads as empty, and the method then returns null. Missing priority and
        // backup default to 0 and false.
        String address = storage.getValue(SettingsKey.forNameAndKey(role, ADDRESS_KEY)).getString().or("");
        int priority = storage.getValue(SettingsKey.forNameAndKey(role, PRIORITY_KEY)).getInteger().or(DEFAULT_PRIORITY);
        boolean backup = storage.getValue(SettingsKey.forNameAndKey(role, BACKUP_KEY)).getBoolean().or(false);

        if (!TextUtils.isEmpty(address)) {
            return DeploymentServer.parse(address, priority, backup);
        }

        return null;
    }

    public void saveServers(ServerRole role, final DeploymentServerList servers) {
        // Clearing first drops slots left by a longer earlier list, which loadStoredServers would
        // otherwise read as extra servers.
        storage.removeSection(role.getName());
        int lastPriority = 0;
        int priorityCounter = 1;
        DeploymentServerList sorted = servers.sortedByPriority();
        for (DeploymentServer server : sorted) {
            // The index restarts at 1 whenever the priority changes. Priorities 0, 0, 2 are
            // written as DeploySvr indexes 1 and 2, then PDS2_ index 1. lastPriority and the
            // counter start at 0 and 1, so the first priority-0 server takes index 1.
            if (lastPriority != server.getPriority()) {
                lastPriority = server.getPriority();
                priorityCounter = 1;
            }

            String keyPrefix = getKeyPrefix(lastPriority);

            // Only the address is written, so the backup flag of the given servers is dropped. On
            // load, priority comes back from the key prefix and the backup flag from the role.
            storage.putValue(
                    SettingsKey.forNameAndKey(role.getName(), keyPrefix).withIndex(priorityCounter),
                    SettingsValue.fromString(server.getAddress()));
            priorityCounter++;
        }
    }

    public void clearServers() {
        storage.removeSection(ServerRole.PRIMARY.getName());
        storage.removeSection(ServerRole.BACKUP.getName());
    }
}
