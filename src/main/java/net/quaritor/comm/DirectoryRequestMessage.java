/*
 * Client-side message type 34 that asks for a directory listing. Its body is the query-directory
 * type as one unsigned byte, then the credentials token and the device id as strings. Reading this
 * message is not supported and always throws.
 */
package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.snapshot2.Credentials;

public class DirectoryRequestMessage extends BaseMsg {

	public static final int TYPE_QUERY_DIRECTORY = 0;
    public static final int TYPE_QUERY_FILES = 2;

    private final String deviceId;
    private final Credentials credentials;

	@Inject
	public DirectoryRequestMessage(Logger logger, String deviceId, Credentials credentials) {
		super(logger, 34);
        this.deviceId = deviceId;
        this.credentials = credentials;
	}

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("CommDirectoryRequestMsg");
        // The type shown is always the query-directory constant, the only type writeBody sends.
        sb.append(" [type=").append(TYPE_QUERY_DIRECTORY);

        sb.append(", deviceId=").append(deviceId);
        sb.append("]");

        return sb.toString();
    }

	@Override
	protected boolean writeBody(BinaryBuffer buffer) throws IOException {
        buffer.writeUnsignedByte(TYPE_QUERY_DIRECTORY);
        buffer.writeString(credentials.getToken());
        buffer.writeString(deviceId);		
        return true;
	}
    @Override
    protected boolean readBody(final BinaryBuffer buffer) throws IOException {
        throw new IOException("this method shold not be called from client");
    }
}
