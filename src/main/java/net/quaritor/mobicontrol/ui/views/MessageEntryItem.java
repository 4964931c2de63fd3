package net.quaritor.mobicontrol.ui.views;

import java.util.Date;

/**
 * A server message kept in the message center: its text, when it came, whether it was read, the
 * message box timeout in seconds and the message box type. The id is given when it is first stored.
 */
public class MessageEntryItem {
    /**
     * Not final: null until the message is first stored, then set through setId.
     */
    private String id;
    private final String text;
    private final Date date;
    /**
     * The id and the read flag are the only fields that change after construction.
     */
    private boolean read;
    private final int timeout;
    private final int type;

    public MessageEntryItem(final String text, final Date date, final boolean read, final int timeout, final int type) {
        this.text = text;
        this.date = date;
        this.read = read;
        this.timeout = timeout;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public Date getDate() {
        return date;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(final boolean read) {
        this.read = read;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return text;
    }
}
