/*
 * Pairs each server role with its settings section name, Connection or ConnBak, and with the
 * backup flag that DeploymentStorage gives servers loaded from that section.
 */
package net.quaritor.deployment;

/**
 * A role for server.
 */
public enum ServerRole {
    PRIMARY("Connection", false),
    BACKUP("ConnBak", true);

    private final String sectionName;
    private final boolean backup;

    ServerRole(final String sectionName, final boolean backup) {
        this.sectionName = sectionName;
        this.backup = backup;
    }

    public String getName() {
        return sectionName;
    }

    public boolean isBackup() {
        return backup;
    }
}
