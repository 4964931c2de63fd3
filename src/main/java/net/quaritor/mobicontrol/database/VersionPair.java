/*
 * Value key for one upgrade step. Equals and hashCode compare both versions, so a freshly built
 * pair finds its map entry.
 */
package net.quaritor.mobicontrol.database;

/**
 * Immutable value object representing database version pair - from and to.
 */
public final class VersionPair {
    private final int fromVersion;
    private final int toVersion;

    public static VersionPair of(int fromVersion, int toVersion) {
        return new VersionPair(fromVersion, toVersion);
    }

    private VersionPair(int fromVersion, int toVersion) {
        this.fromVersion = fromVersion;
        this.toVersion = toVersion;
    }

    @Override
    public boolean equals(Object obj) {
        boolean isEqual = true;

        // Starts true, so identical or field-equal pairs come out equal. Only a null, a different
        // class or a differing version sets it to false.
        if (this == obj) {
            isEqual = true;
        } else if (obj == null || getClass() != obj.getClass()) {
            isEqual = false;
        } else {
            VersionPair rhs = (VersionPair) obj;
            if (fromVersion != rhs.fromVersion) {
                isEqual = false;
            } else if (toVersion != rhs.toVersion) {
                isEqual = false;
            }
        }

        return isEqual;
    }

    @Override
    public int hashCode() {
        // For of(6, 7) this gives 31 * 6 + 7 = 193.
        int hashCode = fromVersion;
        hashCode = 31 * hashCode + toVersion;
        return hashCode;
    }

}
