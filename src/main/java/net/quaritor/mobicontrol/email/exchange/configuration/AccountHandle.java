/*
 * Immutable pair of an account's native id and its container. Equality and hashing use both
 * fields, so two handles built from the same id and container are equal and hash alike.
 */
package net.quaritor.mobicontrol.email.exchange.configuration;

import net.quaritor.mobicontrol.container.Container;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Pair class to hold the native Id and container for a managed account.
 */
public class AccountHandle {

    /**
     * Must be non-null, because equals and hashCode call methods on it without a check.
     */
    private final String nativeId;
    private final Container container;

    /**
     * Private, so instances come from of(). equals and hashCode treat a null container as a value
     * that matches only another null container.
     */
    private AccountHandle(final String nativeId, @Nullable final Container container) {
        this.nativeId = nativeId;
        this.container = container;
    }

    public static AccountHandle of(String nativeId, @NotNull Container container) {
        return new AccountHandle(nativeId, container);
    }

    public String getNativeId() {
        return nativeId;
    }

    public Container getContainer() {
        return container;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AccountHandle accountId = (AccountHandle) o;

        return (container != null ? container.equals(accountId.container) : accountId.container == null) && nativeId.equals(accountId.nativeId);
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier combination. A null container adds 0, so such a handle
        // hashes to 31 times the id's hash.
        int result = nativeId.hashCode();
        result = 31 * result + (container != null ? container.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "CompositeAccountId" +
                "{nativeId='" + nativeId + '\'' +
                ", container='" + container + '\'' +
                '}';
    }
}
