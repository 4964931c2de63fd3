package net.quaritor.mobicontrol.event;

/**
 * List of supported event log types.
 */
public enum EventType {
    /**
     * Ordinal order matters because EventMessage parcels the type by ordinal.
     */
    EVENT_LOG_INFO,
    EVENT_LOG_WARNING,
    EVENT_LOG_ERROR
}
