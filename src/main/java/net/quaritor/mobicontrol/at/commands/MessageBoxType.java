package net.quaritor.mobicontrol.at.commands;

import net.quaritor.mobicontrol.dialog.MessageBoxIcon;

/**
 * Enumeration of message box types.
 */
public enum MessageBoxType {
    /**
     * Each constant carries two ids: id is matched by getMessageTypeById, and dsMessageId (1 to 5)
     * by getMessageType.
     */
    MB_OK(0x00000000, 1, MessageBoxIcon.INFORMATION),
    MB_YES_NO(0x00000004, 2, MessageBoxIcon.QUESTION),
    MB_ICON_EXCLAMATION(0x00000030, 3, MessageBoxIcon.EXCLAMATION),
    MB_ICON_QUESTION(0x00000020, 4, MessageBoxIcon.QUESTION),
    MB_ICON_ERROR(0x00000010, 5, MessageBoxIcon.ERROR);

    private final int id;
    private final int dsMessageId;
    private final MessageBoxIcon iconType;

    MessageBoxType(final int id,
                   final int dsMessageId,
                   final MessageBoxIcon iconType) {
        this.id = id;
        this.dsMessageId = dsMessageId;
        this.iconType = iconType;
    }

    /**
     * Returns a message type that matches given message type identifier.
     *
     * @param messageTypeStr identifier
     * @return a message type that matches given message type identifier
     */
    public static MessageBoxType getMessageType(final String messageTypeStr) {
        // Matches on dsMessageId, so "2" gives MB_YES_NO. Non-numeric or unmatched input gives
        // MB_OK.
        try {
            final int messageTypeId = Integer.parseInt(messageTypeStr);

            for (MessageBoxType messageType : MessageBoxType.values()) {
                if (messageType.getDsMessageId() == messageTypeId) {
                    return messageType;
                }
            }
        } catch (NumberFormatException e) {
            return getDefaultMessageType();
        }

        return getDefaultMessageType();
    }

    /**
     * Returns a message type that corresponds to the given message type identifier.
     *
     * @param messageTypeId - message type identifier
     * @return message type that corresponds to the given message type identifier
     */
    public static MessageBoxType getMessageTypeById(final String messageTypeId) {
        // Matches on id instead, so "4" gives MB_YES_NO and "2" falls back to MB_OK.
        try {
            final int messageTypeInt = Integer.parseInt(messageTypeId);

            for (MessageBoxType messageType : MessageBoxType.values()) {
                if (messageType.getId() == messageTypeInt) {
                    return messageType;
                }
            }
        } catch (NumberFormatException e) {
            return getDefaultMessageType();
        }

        return getDefaultMessageType();
    }

    public static MessageBoxType getDefaultMessageType() {
        return MB_OK;
    }

    public int getId() {
        return id;
    }

    public int getDsMessageId() {
        return dsMessageId;
    }

    public MessageBoxIcon getIconType() {
        return iconType;
    }
}
