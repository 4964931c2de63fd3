/*
 * Persists, for internal and external storage, a pending command as an EncryptionMode and a
 * requested-policy flag as a boolean, all in one settings section. Getters fall back to NONE and
 * false when the stored value yields nothing, so absent state reads as no command and no policy.
 * The Action and EncryptionRequested methods are aliases that write and read the same four keys,
 * and clear drops the whole section.
 */
package net.quaritor.mobicontrol.encryption;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;
import net.quaritor.mobicontrol.util.Preconditions2;

import org.jetbrains.annotations.NotNull;

public class StorageState {
    /**
     * Section shared by all four keys; clear() removes it, which wipes commands and policies
     * together.
     */
    final static String STORAGE_NAME = "StEnc";
    final static String INTERNAL_POLICY_NAME = "policy_internal";
    final static String EXTERNAL_POLICY_NAME = "policy_external";
    final static String INTERNAL_COMMAND_NAME = "cmd_internal";
    final static String EXTERNAL_COMMAND_NAME = "cmd_external";

    static final SettingsKey internalPolicySetting = SettingsKey.forNameAndKey(STORAGE_NAME, INTERNAL_POLICY_NAME);
    static final SettingsKey externalPolicySetting = SettingsKey.forNameAndKey(STORAGE_NAME, EXTERNAL_POLICY_NAME);
    static final SettingsKey internalCommandSetting = SettingsKey.forNameAndKey(STORAGE_NAME, INTERNAL_COMMAND_NAME);
    static final SettingsKey externalCommandSetting = SettingsKey.forNameAndKey(STORAGE_NAME, EXTERNAL_COMMAND_NAME);

    private final SettingsStorage storage;

    @Inject
    public StorageState(@NotNull SettingsStorage storage) {
        Preconditions2.checkNotNull(storage, "storage should not be null");
        this.storage = storage;
    }

    public void setInternalCommand(EncryptionMode mode) {
        // Overwrites any earlier command. NONE is stored as a value rather than removing the key.
        storage.putValue(internalCommandSetting, SettingsValue.fromObject(mode));
    }

    public void setExternalCommand(EncryptionMode mode) {
        storage.putValue(externalCommandSetting, SettingsValue.fromObject(mode));
    }

    @NotNull
    public EncryptionMode getInternalCommand() {
        // Example: before any setInternalCommand call, or after clear(), this returns NONE, which
        // the processors treat as nothing to do.
        return storage.getValue(internalCommandSetting).getAs(EncryptionMode.class).or(EncryptionMode.NONE);
    }

    @NotNull
    public EncryptionMode getExternalCommand() {
        return storage.getValue(externalCommandSetting).getAs(EncryptionMode.class).or(EncryptionMode.NONE);
    }

    public void setInternalPolicy(boolean enable) {
        storage.putValue(internalPolicySetting, SettingsValue.fromBoolean(enable));
    }

    public void setExternalPolicy(boolean enable) {
        storage.putValue(externalPolicySetting, SettingsValue.fromBoolean(enable));
    }

    public boolean isInternalPolicyEnabled() {
        // A missing value reads as false, so a storage with no stored policy counts as not
        // requested.
        return storage.getValue(internalPolicySetting).getBoolean().or(false);
    }

    public boolean isExternalPolicyEnabled() {
        return storage.getValue(externalPolicySetting).getBoolean().or(false);
    }

    /**
     * The processor's names for the stored command (cmd_*) and policy (policy_*) values.
     */
    public void setInternalAction(EncryptionMode mode) {
        // Same cmd_internal key as setInternalCommand, so getInternalCommand and getInternalAction
        // both read back this value.
        setInternalCommand(mode);
    }

    public void setExternalAction(EncryptionMode mode) {
        setExternalCommand(mode);
    }

    @NotNull
    public EncryptionMode getInternalAction() {
        return getInternalCommand();
    }

    @NotNull
    public EncryptionMode getExternalAction() {
        return getExternalCommand();
    }

    public void setInternalEncryptionRequested(boolean enable) {
        // Writes the policy_internal key, which isInternalPolicyEnabled and
        // isInternalEncryptionRequested both read.
        setInternalPolicy(enable);
    }

    public void setExternalEncryptionRequested(boolean enable) {
        setExternalPolicy(enable);
    }

    public boolean isInternalEncryptionRequested() {
        return isInternalPolicyEnabled();
    }

    public boolean isExternalEncryptionRequested() {
        return isExternalPolicyEnabled();
    }

    public void clear() {
        storage.removeSection(STORAGE_NAME);
    }
}
