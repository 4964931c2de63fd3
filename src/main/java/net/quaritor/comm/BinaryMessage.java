package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Binary message carrying a typed payload buffer.
 */
public class BinaryMessage extends BaseMsg {

    private BinaryBuffer buffer = new BinaryBuffer();
    private MessageType2 type;

    /**
     * Constructs a new {@link BinaryMessage} object.
     */
    @Inject
    public BinaryMessage(final Logger logger) {
        super(logger, 33);
    }

    /**
     * Constructs a new {@link BinaryMessage} object for passed {@code messageType}.
     *
     * @param messageType Message type.
     */
    public BinaryMessage(final Logger logger, int messageType) {
        super(logger, 33);
        // An unknown id maps to BT_UNKNOWN_DATA, so type is never null after this constructor.
        type = MessageType2.fromInt(messageType);
    }

    @Override
    public String toString() {
        // type is null when built with the logger-only constructor and nothing has been read yet.
        return String.format("BinaryMessage[%s]", type.toString() );
    }

    /**
     * Recreates empty buffer. Removes from buffer everything what was written by previous use of the message or set by read operation.
     */
    void resetBuffer() {
        buffer = new BinaryBuffer();
    }

    @Override
    protected boolean writeBody(final BinaryBuffer buffer) throws IOException {
        buffer.writeInt(type.getId());
        // The payload is written with its size in front so the reader can find where it ends.
        buffer.writeSizedBuffer(this.buffer);
        return true;
    }

    @Override
    protected boolean readBody(final BinaryBuffer buffer) throws IOException {
        type = MessageType2.fromInt(buffer.readInt());
        // The rest of the incoming buffer after the type becomes the payload, with its own
        // position.
        this.buffer = buffer.copy();
        return true;
    }

    /**
     * Gets the type of the message.
     *
     * @return Message type.
     */
    public MessageType2 getBinaryType() {
        return type;
    }

    public BinaryBuffer getBuffer() {
        return buffer;
    }
}
