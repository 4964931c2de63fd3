/*
 * Message type 24, received as a package count followed by a payload of strings; writeBody writes
 * no body. toString decodes the payload into readable text on first use and caches it.
 */
package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.logging.Logger;

public class DeltaPackageListMessage extends BaseMsg {
	
	private int packageCount;
	private BinaryBuffer payload;
	private String cachedText;

	@Inject
	public DeltaPackageListMessage(Logger logger) {
		super(logger, 24);
	}

	@Override
	public String toString() {
		if (cachedText == null) {
			final BinaryBuffer data = getPayload();
			final StringBuilder s = new StringBuilder();			
			appendLine(s, data);
			// Reads one leading string, then one per package, then one more if bytes remain; with
			// packageCount 3 that gives four or five lines.
			for (int idx = 1; idx <= packageCount; idx++) {
				appendLine(s, data);
			}
			if (data.position() < data.size()) {
				appendLine(s, data);
			}
			cachedText = s.toString();
		}
		
		return "[pack]CommDeltaPackageListMsg {" + cachedText + "}"; //NON-NLS		
	}

	@Override
	protected boolean writeBody(BinaryBuffer buffer) throws IOException {
		return true;
	}

	@Override
	protected boolean readBody(BinaryBuffer buffer) throws IOException {
		setPackageCount(buffer.readInt());
		setPayload(buffer.copy());	
		return true;
	}

	public int getPackageCount() {
		return packageCount;
	}

	public void setPackageCount(int packageCount) {
		this.packageCount = packageCount;
	}

	public BinaryBuffer getPayload() {
		// Each call builds a new buffer object over the payload's bytes, so the reads in toString
		// advance that new object rather than payload.
		return new BinaryBuffer(payload.getData(), 0, payload.size());
	}

	public void setPayload(BinaryBuffer payload) {
		this.payload = payload;
	}
	
	private static void appendLine(final StringBuilder s, final BinaryBuffer data) {
		try {
			s.append(data.readString()).append("; ").append('\r').append('\n');  //NON-NLS
		} catch (IOException ignored) { }		
	}

}
