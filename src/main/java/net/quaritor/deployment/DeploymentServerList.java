/*
 * Wraps a mutable ArrayList of DeploymentServer that DeploymentStorage uses to load, group and
 * save server lists. Each instance owns its own copy of the source collection. sortedByPriority
 * and withoutBackups return new lists, while add, addAll, shuffle and clear change this list in
 * place. equals compares contents without regard to order.
 */
package net.quaritor.deployment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import net.quaritor.mobicontrol.util.Preconditions2;
import net.quaritor.mobicontrol.bf.collect.FluentList;
import net.quaritor.mobicontrol.util.functional.function.Transformer;

import org.jetbrains.annotations.NotNull;

/**
 * A collection of deployment servers.
 */
public class DeploymentServerList implements Iterable<DeploymentServer> {

    private final List<DeploymentServer> servers;

    DeploymentServerList(@NotNull final Collection<DeploymentServer> source) {
        // Copies the source into a fresh ArrayList, so later changes to the source do not reach
        // this list.
        this.servers = new ArrayList<>(source);
    }

    /**
     * Creates a new empty instance of {@link DeploymentServerList}.
     *
     * @return empty {@link DeploymentServerList} instance.
     */
    public static DeploymentServerList createEmpty() {
        return new DeploymentServerList(new ArrayList<DeploymentServer>());
    }

    /**
     * Creates a {@link DeploymentServerList} from given source.
     *
     * @param source source server collection.
     * @return new {@link DeploymentServerList} from give <code>source</code>.
     */
    public static DeploymentServerList of(final Collection<DeploymentServer> source) {
        Preconditions2.assertArgument(source, "source parameter can't be null.");
        return new DeploymentServerList(source);
    }

    @Override
    public Iterator<DeploymentServer> iterator() {
        // This is the backing ArrayList's iterator, so its fail-fast check applies if this list
        // changes during iteration.
        return servers.iterator();
    }

    public void add(final DeploymentServer server) {
        servers.add(server);
    }

    public boolean contains(final DeploymentServer server) {
        return servers.contains(server);
    }

    public DeploymentServer get(final int i) {
        // Throws IndexOutOfBoundsException when i is outside 0 to size() - 1.
        return servers.get(i);
    }

    public boolean isEmpty() {
        return servers.isEmpty();
    }

    public int size() {
        return servers.size();
    }

    public void shuffle() {
        // Reorders in place. DeploymentStorage.loadServers uses this to randomize servers that
        // share a priority.
        Collections.shuffle(servers);
    }

    /**
     * Sort servers by priority.
     *
     * @return new {@link DeploymentServerList} containing servers sorted by priority.
     * @see DeploymentServer#getPriority()
     */
    public DeploymentServerList sortedByPriority() {
        // Sorts a copy, so this list keeps its order. Collections.sort is stable, so servers with
        // equal priority keep their relative order. Example: hosts a, b, c with priorities 1, 0, 1
        // become b, a, c.
        final List<DeploymentServer> serverList = new ArrayList<>(servers);

        Collections.sort(serverList, new Comparator() {
            @Override
            public int compare(final Object first, final Object second) {
                return ((DeploymentServer) first).getPriority() - ((DeploymentServer) second).getPriority();
            }
        });

        return new DeploymentServerList(serverList);
    }

    public void clear() {
        servers.clear();
    }

    public DeploymentServerList withoutBackups() {
        // Keeps only servers whose isBackup is false and copies them into a new list through of.
        return of(FluentList.fromCollection(servers).filter(new Transformer<Boolean, DeploymentServer>() {
            @Override
            public Boolean transform(final DeploymentServer input) {
                return !input.isBackup();
            }
        }).toUnmodifiableList());
    }

    public void addAll(final DeploymentServerList otherList) {
        // Appends the other list's servers in their current order, read through a read-only view.
        servers.addAll(otherList.asUnmodifiableCollection());
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final DeploymentServerList that = (DeploymentServerList) o;

        // Order-insensitive comparison; assumes the lists hold no duplicate servers
        if (servers.size() == that.servers.size()) {
            for (DeploymentServer server : servers) {
                if (!that.contains(server)) {
                    return false;
                }
            }
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        return servers != null ? servers.hashCode() : 0;
    }

    Collection<DeploymentServer> asUnmodifiableCollection() {
        // Returns a read-only view over the live list, not a copy, so later changes to this list
        // show through it.
        return Collections.unmodifiableList(servers);
    }
}
