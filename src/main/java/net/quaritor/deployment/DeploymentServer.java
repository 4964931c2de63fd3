/*
 * Holds an immutable host, port, priority and backup flag for one deployment server, built
 * directly or parsed from a host[:port] string. getAddress writes the host:port form that
 * DeploymentStorage stores and parse reads back. compareByPriority orders primaries before
 * backups, then by priority, then by host, while equals and hashCode also take the port into
 * account.
 */
package net.quaritor.deployment;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

import net.quaritor.mobicontrol.util.PackedIntUtils;

/**
 * A deployment server.
 */
public class DeploymentServer implements Comparable {

    /**
     * Used by parse when the string has no colon: "h" parses to host h, port 5494.
     */
    private static final int DEFAULT_PORT = 5494;

    private final String host;
    private final int port;
    private final int priority;
    private final boolean backup;

    @Override
    public int compareTo(Object otherServer) {
        // The argument is cast, so comparing with anything other than a DeploymentServer throws
        // ClassCastException.
        return compareByPriority((DeploymentServer) otherServer);
    }

    public DeploymentServer(String host, int port, int priority, boolean backup) {
        this.host = host;
        this.port = port;
        this.priority = priority;
        this.backup = backup;
    }

    /**
     * Splits on every colon but keeps only the first two pieces, so "h:1:2" gives host h with the
     * port parsed from "1". A string ending in a colon, such as "h:", splits into one piece, and
     * reading index 1 throws ArrayIndexOutOfBoundsException. A null string throws
     * NullPointerException at contains.
     */
    public static DeploymentServer parse(String server, int priority, boolean isBackup) {
        String host = server;
        int port;
        if (server.contains(":")) {
            String[] serverAndPort = server.split(":");
            host = serverAndPort[0];
            port = PackedIntUtils.parseIntOrZero(serverAndPort[1]);
        } else {
            port = DEFAULT_PORT;
        }

        return new DeploymentServer(host, port, priority, isBackup);
    }

    public String getHost() {
        return this.host;
    }

    public int getPort() {
        return this.port;
    }

    public boolean isBackup() {
        return this.backup;
    }

    public String getAddress() {
        // Round-trips through parse: a server parsed from "h" returns "h:5494".
        return this.host + ":" + this.port;
    }

    public SocketAddress toSocketAddress() {
        // The InetSocketAddress(String, int) constructor tries to resolve the host name. It throws
        // IllegalArgumentException for a port outside 0 to 65535.
        return new InetSocketAddress(this.host, this.port);
    }

    @Override
    public String toString() {
        return "DeploymentServer{" +
                "host='" + host + '\'' +
                ", port=" + port +
                ", priority=" + priority +
                ", backup=" + backup +
                '}';
    }

    /**
     * Orders primary servers before backups, then by priority, then by host.
     */
    public int compareByPriority(DeploymentServer otherServer) {
        int result = 0;
        // Example: a backup compared with a primary gives 1 at once. Two primaries with priorities
        // 2 and 0 give 2. Equal priorities fall through to String.compareTo on the hosts.
        if (backup && !otherServer.isBackup()) {
            result = 1;
        } else if (!backup && otherServer.isBackup()) {
            result = -1;
        }

        if (result == 0) {
            result = priority - otherServer.getPriority();
        }

        if (result == 0) {
            // The port is not compared, so two servers that differ only in port compare as 0 while
            // equals reports them unequal.
            return host.compareTo(otherServer.getHost());
        }

        return result;
    }

    public int getPriority() {
        return priority;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DeploymentServer that = (DeploymentServer) o;

        if (backup != that.backup) return false;
        if (port != that.port) return false;
        if (priority != that.priority) return false;
        return host != null ? host.equals(that.host) : that.host == null;
    }

    @Override
    public int hashCode() {
        int result = host != null ? host.hashCode() : 0;
        result = 31 * result + port;
        result = 31 * result + priority;
        result = 31 * result + (backup ? 1 : 0);
        return result;
    }
}
