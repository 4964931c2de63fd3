/*
 * Answers device info messages by refreshing the collected device settings and then sending the
 * message back.
 */
package net.quaritor.a.handlers;

import com.google.inject.Inject;

import net.quaritor.comm.CommException;
import net.quaritor.comm.DeviceInfoMessage;
import net.quaritor.messaging.queue.ControllableMessageQueue;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.snapshot2.DeviceSettings;

public class DeviceInfoHandler extends MessageHandlerBase<DeviceInfoMessage>
{
    /**
     * Device settings refreshed through collect() on every message, before anything is sent.
     */
    private final DeviceSettings deviceInfo;

    @Inject
    public DeviceInfoHandler(DeviceSettings deviceInfo, ControllableMessageQueue messageQueue, Logger logger)
    {
        super(messageQueue, logger);
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void process(DeviceInfoMessage message) throws CommException
    {
        try
        {
            deviceInfo.collect();

            // A request is answered as a response; anything else goes back as it came.
            if (message.isStandard())
            {
                message.setResponseFlag();
            }

            send(message);
        } catch (Exception e)
        {
            // Any failure, from collecting or from sending, is rethrown wrapped in CommException,
            // so callers deal with one exception type.
            throw new CommException(e);
        }
    }

    @Override
    public String toString()
    {
        return "DeviceInfoHandler{}";
    }
}
