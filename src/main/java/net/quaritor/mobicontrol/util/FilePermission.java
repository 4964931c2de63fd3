package net.quaritor.mobicontrol.util;

/**
 * Unix permission bits given to files the agent writes.
 */
public enum FilePermission {
    /**
     * The leading zero makes these octal: 0775 is rwxrwxr-x and 0666 is rw-rw-rw-.
     */
    RWXU_RWXG_RXO(0775),
    RWU_RWG_RWO(0666);

    private final int permission;

    FilePermission(final int permission) {
        this.permission = permission;
    }

    public int getPermission() {
        return permission;
    }
}
