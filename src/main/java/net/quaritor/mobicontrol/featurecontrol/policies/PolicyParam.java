/*
 * Identifies each controllable feature. toString gives its short label, so
 * POLICY_PARAM_ROAMING_MOBILE_DATA prints as ROAMING_DATA, which PolicyParamInfo.toString shows as
 * the type.
 */
package net.quaritor.mobicontrol.featurecontrol.policies;

public enum PolicyParam {
	UNKNOWN("UNKNOWN"),
	POLICY_PARAM_CAMERA("CAMERA"),
	POLICY_PARAM_MICROPHONE("MICROPHONE"),
	POLICY_PARAM_ANDROID_MARKET("ANDROID_MARKET"),
	POLICY_PARAM_BLUETOOTH("BLUETOOTH"),
	POLICY_PARAM_WIFI("WIFI"),
	POLICY_PARAM_ROAMING_MOBILE_DATA("ROAMING_DATA"),
	POLICY_PARAM_ROAMING_MOBILE_AUTO_SYNC("ROAMING_SYNC"),
	POLICY_PARAM_ROAMING_MOBILE_PUSH("ROAMING_PUSH");
	
	private String stringValue;
	PolicyParam(String value) {
		this.stringValue = value;
	}
	@Override
	public String toString() {
		return this.stringValue;
	}
}
