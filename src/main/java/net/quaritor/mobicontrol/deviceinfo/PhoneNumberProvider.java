/*
 * Resolves "phonenumber" to a number read once from telephony info when the provider is built and
 * never refreshed.
 */
package net.quaritor.mobicontrol.deviceinfo;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.deviceinfo2.TelephonyInfo;

public class PhoneNumberProvider extends SubstitutionVariable {
	
	private final String phoneNumber;
	
	@Inject
	public PhoneNumberProvider(final TelephonyInfo telephonyInfo) {
		super("phonenumber");
		phoneNumber = telephonyInfo.getPhoneNumber();
	}

	@Override
	public String getValue() {
		// A null number expands to an empty string.
		return (phoneNumber == null) ? "" : phoneNumber;
	}
}
