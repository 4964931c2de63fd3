package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Message which provides information about state of the connection.
 * 
 */
public class ConnInfoMessage extends BaseMsg {

    public static final int STATE_0 = 0;

    public static final int STATE_1 = 1;

    public static final int STATE_2 = 2;

    public static final int STATE_3 = 3;

    public static final int STATE_4 = 4;

    public static final int STATE_5 = 5;

    private int status;

    private boolean useSsl;

    /**
     * -1 marks no connection id.
     */
    private int connectionId = -1;
    private String host = "";

    /**
     * Constructs a new {@link ConnInfoMessage} object.
     */
    @Inject
    public ConnInfoMessage(final Logger logger) {
        super(logger, 1);
        status = STATE_0;
    }

    @Override
    public String toString() {
        return "CommConnInfoMsg";
    }

    @Override
    protected boolean readBody(final BinaryBuffer buffer) throws IOException {
        host = buffer.readString();
        // Read as a single byte to match writeUnsignedByte in writeBody.
        status = buffer.nextByte(); // unsigned byte
        connectionId = buffer.readInt();

        useSsl = buffer.readBoolean();

        return true;
    }

    @Override
    protected boolean writeBody(final BinaryBuffer buffer) throws IOException {
        buffer.writeString(host);
        // Status must fit in one unsigned byte (0 to 255); larger values are not kept whole.
        buffer.writeUnsignedByte(status);
        buffer.writeInt(connectionId);

        buffer.writeBoolean(useSsl);

        return true;
    }

    /**
     * Gets the status of the information message.
     * 
     * @return Connection status (one of <code>STATE_x</code> values).
     */
    public int getStatus() {
        return status;
    }

    /**
     * Sets the status to be reported.
     * 
     * @param status Connection status (one of <code>STATE_x</code> values).
     */
    public void setStatus(int status) {
        // Setting the status clears host, connection id and SSL flag, so call setConnectionId
        // after this, not before.
        this.host = "";
        this.status = status;
        this.connectionId = -1;

        this.useSsl = false;
    }

    /**
     * Sets connection id.
     * 
     * @param connectionId Connection id.
     */
    public void setConnectionId(int connectionId) {
        this.connectionId = connectionId;
    }
}
