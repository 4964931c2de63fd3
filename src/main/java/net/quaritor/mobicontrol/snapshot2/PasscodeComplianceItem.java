/*
 * Stores the result of PasswordPolicyProcessor.isActivePasswordSufficient as a boolean under
 * PasscodeIsCompliantWithProfiles. Nothing is cached, so each add asks the processor afresh, and
 * partial snapshots leave the item out.
 */
package net.quaritor.mobicontrol.snapshot2;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.auth.PasswordPolicyProcessor;
import net.quaritor.mobicontrol.util.KeyValueStore;

public class PasscodeComplianceItem implements SnapshotItem {
    public static final String KEY = "PasscodeIsCompliantWithProfiles";
    private final PasswordPolicyProcessor passwordPolicyProcessor;

    @Inject
    public PasscodeComplianceItem(final PasswordPolicyProcessor passwordPolicyProcessor) {
        this.passwordPolicyProcessor = passwordPolicyProcessor;
    }


	@Override
	public void add(KeyValueStore keyValueStore) throws SnapshotException {
		keyValueStore.putBoolean(KEY, passwordPolicyProcessor.isActivePasswordSufficient());
	}

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
