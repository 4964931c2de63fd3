/*
 * Handles malware apps: neutralizing detections, restoring quarantined items and refreshing the
 * whitelist.
 */
package net.quaritor.mobicontrol.shield.antivirus;

import com.obdator.engine.MalwareFoundItemApp;
import com.obdator.engine.QuarantineItem;

public interface ApplicationHandler {
	
	void neutralize(MalwareFoundItemApp application);
	void restore(QuarantineItem quarantineItem);
	void refreshWhitelist();

}
