/*
 * Builds CallRestrictionSettings from four keys in the CallRestriction section of SettingsStorage,
 * querying storage again on every call.
 */
package net.quaritor.mobicontrol.phone;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;

public class CallRestrictionStorage {
	private static final String NO_POLICY = "";
	private static final String SECTION = "CallRestriction";
	private static final SettingsKey INCOMING_CALL = SettingsKey.forNameAndKey(SECTION, "IncomingCall");
	private static final SettingsKey OUTGOING_CALL = SettingsKey.forNameAndKey(SECTION, "OutgoingCall");
	private static final SettingsKey INCOMING_SMS = SettingsKey.forNameAndKey(SECTION, "IncomingSms");
	private static final SettingsKey OUTGOING_SMS = SettingsKey.forNameAndKey(SECTION, "OutgoingSms");

	private final SettingsStorage storage;

	@Inject
	public CallRestrictionStorage(final SettingsStorage storage) {
		this.storage = storage;
	}

	/**
	 * A key with no stored value becomes NO_POLICY, so the settings never hold null, and the
	 * matching restriction is removed when the settings are applied.
	 */
	public CallRestrictionSettings read() {
		return new CallRestrictionSettings(
				storage.getValue(INCOMING_CALL).getOptional().or(NO_POLICY),
				storage.getValue(OUTGOING_CALL).getOptional().or(NO_POLICY),
				storage.getValue(INCOMING_SMS).getOptional().or(NO_POLICY),
				storage.getValue(OUTGOING_SMS).getOptional().or(NO_POLICY));
	}
}
