package net.quaritor.a.response;

import net.quaritor.comm.BaseMsg;
import net.quaritor.comm.CommGeneralReqMsg;
import net.quaritor.crypto.BinaryBuffer;

/**
 * Contains a default, pass-through implementation of {@link MessageResponder}. When run, returns an empty response.
 */
public class DefaultMessageResponder implements MessageResponder
{
    /**
     * Answers every request with a copy of it that carries an empty buffer, so the server always
     * gets a reply and never null.
     */
    @Override
    public BaseMsg respond(CommGeneralReqMsg requestMsg)
    {
        BinaryBuffer emptyBuffer = new BinaryBuffer();
        return requestMsg.cloneWithBuffer(emptyBuffer);
    }
}
