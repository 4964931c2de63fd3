package com.obdator.engine;

/**
 * Receives the events of the shields that ActiveProtection runs.
 */
public interface ActiveProtectionListener {

	void dialerShieldDetection(String phoneNumber);

	/**
	 * ActiveProtection passes the definition ID of the match as signature, here and in
	 * executionShieldDetection.
	 */
	void installShieldDetection(String packageName, String applicationName, String signature);

	void executionShieldDetection(String packageName, String applicationName, String signature);

	void fileSystemShieldDetection(MalwareFoundItemFile[] malwareFoundItemFiles);

	void fileSystemShieldScanningMemoryCard(String memoryCardPath);

	void fileSystemShieldScanningMemoryCardComplete(String memoryCardPath);

	void installShieldScanningPackage(String packageName, String applicationName);

	void installShieldScanComplete(String packageName, String applicationName);

	void unknownSourcesShieldSettingChanged(boolean enabled);

	void usbDebugShieldSettingChanged(boolean enabled);
}
