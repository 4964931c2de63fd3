package com.obdator.engine;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Second opinion for items no local definition matched. During a scan the items are queued and
 * looked up together at the end (processCloudScanQueue, then processCloudScanResults); single
 * scans look up at once (synchronousCloudScan).
 * The cloud service itself (address and protocol) is not part of this code, so a lookup gives no
 * verdict: queued items end as clean and go to the scanner's cache.
 */
class CloudScanner {

	private static final Object m_sync = new Object();
	private static final ArrayList<QueueItem> m_queue = new ArrayList<QueueItem>();
	private static final ArrayList<QueueItem> m_results = new ArrayList<QueueItem>();
	/**
	 * Guarded by m_sync, like both lists.
	 */
	private static boolean m_inProgress = false;

	private static final class QueueItem {
		final String packageName;
		final String filePath;
		final String md5;
		final boolean installedApp;
		final JSONArray certChecksums;
		final long shortCrc;
		DefinitionMatch match;

		QueueItem(String packageName, String filePath, String md5, boolean installedApp, JSONArray certChecksums, long shortCrc) {
			this.packageName = packageName;
			this.filePath = filePath;
			this.md5 = md5;
			this.installedApp = installedApp;
			this.certChecksums = certChecksums;
			this.shortCrc = shortCrc;
		}
	}

	private CloudScanner() {
	}

	static void addToCloudScanQueue(Context context, String packageName, String filePath, String md5, boolean installedApp, JSONArray certChecksums, long shortCrc) {
		// With cloud scanning off nothing is queued, so these items never reach the scanner's
		// cache by this path.
		if (!Definitions.cloudBasedScanningEnabled(context)) {
			return;
		}
		synchronized (m_sync) {
			m_queue.add(new QueueItem(packageName, filePath, md5, installedApp, certChecksums, shortCrc));
		}
	}

	static void addToCloudScanQueue(Context context, String packageName, String filePath, String md5, boolean installedApp, ArrayList<Cert> certs, long shortCrc) {
		addToCloudScanQueue(context, packageName, filePath, md5, installedApp, toChecksums(certs), shortCrc);
	}

	static DefinitionMatch synchronousCloudScan(Context context, String md5, String packageName, JSONArray certChecksums) {
		if (!Definitions.cloudBasedScanningEnabled(context)) {
			return null;
		}
		return lookup(context, md5, packageName, certChecksums);
	}

	static DefinitionMatch synchronousCloudScan(Context context, String md5, String packageName, ArrayList<Cert> certs) {
		return synchronousCloudScan(context, md5, packageName, toChecksums(certs));
	}

	/**
	 * Looks up every queued item; the results wait for processCloudScanResults.
	 */
	static void processCloudScanQueue(Context context) {
		ArrayList<QueueItem> items;
		synchronized (m_sync) {
			// Set before the queue is taken, so cloudScansInProgress reports true for the whole
			// run. The finally clears it even when a lookup throws.
			m_inProgress = true;
			// Copied and cleared under the lock, so items queued during a run wait for the next
			// call.
			items = new ArrayList<QueueItem>(m_queue);
			m_queue.clear();
		}
		try {
			for (QueueItem item : items) {
				item.match = lookup(context, item.md5, item.packageName, item.certChecksums);
				synchronized (m_sync) {
					// Added one at a time, so processCloudScanResults may see a partial set while
					// a run is going.
					m_results.add(item);
				}
			}
		} finally {
			synchronized (m_sync) {
				m_inProgress = false;
			}
		}
	}

	static boolean cloudScansInProgress() {
		synchronized (m_sync) {
			return m_inProgress;
		}
	}

	/**
	 * Puts each threat on the found lists (when addToFoundLists is set) and clean items in the
	 * scanner's cache; returns the number of threats.
	 */
	static int processCloudScanResults(Context context, boolean addToFoundLists) {
		ArrayList<QueueItem> results;
		synchronized (m_sync) {
			results = new ArrayList<QueueItem>(m_results);
			m_results.clear();
		}
		// With the lookup shown every match is null, so this count stays 0.
		int threats = 0;
		for (QueueItem item : results) {
			if (item.match != null) {
				threats++;
				if (addToFoundLists) {
					if (item.installedApp) {
						MalwareFoundAppList.addPackage(context, item.packageName, item.match);
					} else {
						MalwareFoundFileList.addFile(context, item.filePath, item.match);
					}
				}
				Logging.i(String.format("Cloud scan found [%s]: %s", item.match.getDefinitionID(), item.installedApp ? item.packageName : item.filePath));
			} else if (item.shortCrc != 0 && item.filePath != null) {
				Scanner.addToCache(context, item.filePath, item.shortCrc, item.installedApp, item.packageName, item.md5, item.certChecksums);
			}
		}
		return threats;
	}

	static void resetCloudScanQueue() {
		synchronized (m_sync) {
			m_queue.clear();
			m_results.clear();
			m_inProgress = false;
		}
	}

	/**
	 * No cloud service is known here, so there is never a verdict.
	 */
	private static DefinitionMatch lookup(Context context, String md5, String packageName, JSONArray certChecksums) {
		Logging.v("Cloud lookup not available for " + packageName + " (" + md5 + ")");
		return null;
	}

	private static JSONArray toChecksums(ArrayList<Cert> certs) {
		// Null certs give an empty array, not null.
		JSONArray array = new JSONArray();
		if (certs != null) {
			for (Cert cert : certs) {
				array.put(cert.getCertChecksum());
			}
		}
		return array;
	}
}
