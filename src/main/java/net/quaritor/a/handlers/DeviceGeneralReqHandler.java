/*
 * Answers general requests by choosing a MessageResponder from an injected map keyed by request
 * type and sending whatever it returns. An Unknown type is echoed back unchanged, a type without a
 * responder is only logged, and a null reply sends nothing.
 */
package net.quaritor.a.handlers;

import com.google.inject.Inject;

import java.util.Map;

import net.quaritor.comm.BaseMsg;
import net.quaritor.comm.CertRequestType;
import net.quaritor.comm.CommException;
import net.quaritor.comm.CommGeneralReqMsg;
import net.quaritor.messaging.queue.ControllableMessageQueue;
import net.quaritor.a.response.MessageResponder;
import net.quaritor.mobicontrol.logging.Logger;

public class DeviceGeneralReqHandler extends MessageHandlerBase<CommGeneralReqMsg>
{
    /**
     * Responders keyed by request type; a missing key means the request gets no reply.
     */
    private final Map<CertRequestType, MessageResponder> handlers;

    @Inject
    public DeviceGeneralReqHandler(
        final Map<CertRequestType, MessageResponder> handlers, ControllableMessageQueue messageQueue, Logger logger)
    {
        super(messageQueue, logger);
        this.handlers = handlers;
    }

    @Override
    public void process(CommGeneralReqMsg reqMessage) throws CommException
    {
        if (reqMessage.getRequestType() == CertRequestType.Unknown)
        {
            getLogger().debugFormat("[DeviceGeneralReqMessageHandler][handle] Unknown message %s", reqMessage);
            sendAsResponse(reqMessage);
        } else
        {
            MessageResponder handler = handlers.get(reqMessage.getRequestType());
            if (handler == null)
            {
                getLogger().errorFormat("[DeviceGeneralReqMessageHandler][handle] Cannot find handler for general req #%s", reqMessage.getRequestType());
            } else
            {
                // The reply is logged before the null check, so a null reply still appears in the
                // debug log.
                BaseMsg responseMsg = handler.respond(reqMessage);
                getLogger().debugFormat("[DeviceGeneralReqMessageHandler][handle] Responding with message %s", responseMsg);
                if (responseMsg != null)
                {
                    sendAsResponse(responseMsg);
                }
            }
        }
    }
}
