/*
 * Mutable, chainable builder for EmailAccountIdMapping: each setter stores one field and returns
 * the same builder, and build hands the current values to the package-private constructor.
 */
package net.quaritor.mobicontrol.email.common;

import net.quaritor.mobicontrol.container.Container;

/**
 * Builder to simplify construction of {@link EmailAccountIdMapping}.
 */
public final class EmailAccountIdMappingBuilder {

    /**
     * Stays 0 when unset, which the DAO treats as not yet stored.
     */
    private long rowId;
    private String mobiControlId;
    private String nativeId;
    private String userName;
    private EmailAccountType accountType;
    private String emailAddress;
    private Container container;

    /**
     * Copies all seven fields, row id and container included, so a caller can then change one
     * field and build a new mapping, as the DAO does with the row id after insert. source must not
     * be null.
     */
    public EmailAccountIdMappingBuilder copyFrom(EmailAccountIdMapping source) {
        return setRowId(source.getRowId())
                .setMobiControlId(source.getMobiControlId())
                .setNativeId(source.getNativeId())
                .setUserName(source.getUserName())
                .setAccountType(source.getAccountType())
                .setEmailAddress(source.getEmailAddress())
                .setContainer(source.getContainer());

    }

    public EmailAccountIdMappingBuilder setRowId(long rowId) {
        this.rowId = rowId;
        return this;
    }

    public EmailAccountIdMappingBuilder setMobiControlId(String mobiControlId) {
        this.mobiControlId = mobiControlId;
        return this;
    }

    public EmailAccountIdMappingBuilder setNativeId(String nativeId) {
        this.nativeId = nativeId;
        return this;
    }

    public EmailAccountIdMappingBuilder setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public EmailAccountIdMappingBuilder setAccountType(EmailAccountType accountType) {
        this.accountType = accountType;
        return this;
    }

    public EmailAccountIdMappingBuilder setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
        return this;
    }

    public EmailAccountIdMappingBuilder setContainer(Container container) {
        this.container = container;
        return this;
    }

    /**
     * Uses whatever is set at call time; unset fields stay null or 0. The builder can be reused,
     * and each build sees its current values.
     */
    public EmailAccountIdMapping build() {
        return new EmailAccountIdMapping(rowId, mobiControlId, nativeId, userName, accountType, emailAddress, container);
    }
}
