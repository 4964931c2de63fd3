package net.quaritor.a.response;

import net.quaritor.comm.BaseMsg;
import net.quaritor.comm.CommGeneralReqMsg;

/**
 * Interface for handling requests from the server that require a response message. We pass the original request
 * to implementing classes and return a value to be sent back to the server.
 */
public interface MessageResponder
{

    /**
     * This method gets called inside of {@link net.quaritor.a.handlers.DeviceGeneralReqHandler} to allow an implementing
     * class to properly handle a request from the server. The implementor will return a message instance that should be
     * sent to the server back immediately.
     * @param requestMsg The original request.
     * @return An object to write back to the server immediately. May be null, if nothing should be written back to the server.
     */
    BaseMsg respond(CommGeneralReqMsg requestMsg);
}
