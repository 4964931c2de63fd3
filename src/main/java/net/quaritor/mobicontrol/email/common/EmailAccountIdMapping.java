/*
 * Immutable record of one email account's ids: its MobiControl id, native id, user name, account
 * type, email address, container, and the row id it has once stored. Code outside this package
 * creates instances through EmailAccountIdMappingBuilder, and EmailAccountIdMappingDao reads and
 * writes them. equals and hashCode use only five fields and leave out row id and container, while
 * matchesIdentity also demands equal row ids.
 */
package net.quaritor.mobicontrol.email.common;

import net.quaritor.mobicontrol.container.Container;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the mapping of email account id.
 */
public class EmailAccountIdMapping {

    /**
     * Row id in the mapping table. The DAO writes or deletes by it only when it is positive, so 0,
     * the builder default, means not yet stored.
     */
    private final long rowId;
    private final String mobiControlId;
    private final String nativeId;
    private final String userName;
    private final EmailAccountType accountType;
    private final String emailAddress;
    private final Container container;

    /**
     * Package-private, so other packages go through EmailAccountIdMappingBuilder; values are kept
     * as given, with no null checks.
     */
    EmailAccountIdMapping(final long rowId, final String mobiControlId, final String nativeId, final String userName,
            final EmailAccountType accountType, final String emailAddress, final Container container) {

        this.rowId = rowId;
        this.mobiControlId = mobiControlId;
        this.nativeId = nativeId;
        this.userName = userName;
        this.accountType = accountType;
        this.emailAddress = emailAddress;
        this.container = container;
    }

    public long getRowId() {
        return rowId;
    }

    public String getMobiControlId() {
        return mobiControlId;
    }

    public String getNativeId() {
        return nativeId;
    }

    public String getUserName() {
        return userName;
    }

    public EmailAccountType getAccountType() {
        return accountType;
    }

    @NotNull
    public Container getContainer() {
        return container;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    /**
     * Stricter than equals: true for the same reference, or for an object of the same class that
     * is equal by the five compared fields and also has the same row id. Two rows with identical
     * fields but different ids are equal yet do not match here.
     */
    public boolean matchesIdentity(final Object o) {
        boolean matches = true;

        if (this == o) {
            matches = true;
        } else if (o == null || getClass() != o.getClass()) {
            matches = false;
        } else if (!equals(o)) {
            matches = false;
        } else {
            EmailAccountIdMapping that = (EmailAccountIdMapping) o;
            if (rowId != that.rowId) {
                matches = false;
            }
        }
        return matches;
    }

    @Override
    public boolean equals(final Object o) {
        boolean equals = true;
        if (this == o) {
            equals = true;
        } else if (o == null || getClass() != o.getClass()) {
            equals = false;
        } else {
            EmailAccountIdMapping that = (EmailAccountIdMapping) o;

            if ((accountType != null ? !accountType.equals(that.accountType) : that.accountType != null)
                    || (mobiControlId != null ? !mobiControlId.equals(that.mobiControlId) : that.mobiControlId != null)
                    || (nativeId != null ? !nativeId.equals(that.nativeId) : that.nativeId != null)
                    || (userName != null ? !userName.equals(that.userName) : that.userName != null)
                    || (emailAddress != null ? !emailAddress.equals(that.emailAddress) : that.emailAddress != null)) {
                equals = false;
            }
        }
        return equals;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields equals compares, null as 0, so equal mappings hash alike as
        // the DAO's HashSet and HashMap require.
        int result = mobiControlId != null ? mobiControlId.hashCode() : 0;
        result = 31 * result + (nativeId != null ? nativeId.hashCode() : 0);
        result = 31 * result + (userName != null ? userName.hashCode() : 0);
        result = 31 * result + (accountType != null ? accountType.hashCode() : 0);
        result = 31 * result + (emailAddress != null ? emailAddress.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Leaves out row id, user name and container.
        return "EmailAccountIdMapping{" +
                "mobiControlId='" + mobiControlId + '\'' +
                ", nativeId='" + nativeId + '\'' +
                ", accountType='" + accountType + '\'' +
                ", emailAddress='" + emailAddress + '\'' +
                '}';
    }
}
