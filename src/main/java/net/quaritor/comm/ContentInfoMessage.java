/*
 * Message type 80 carrying a session id, a flags word and a counted list of content descriptions,
 * each encoded by ContentInfoSerializer. readBody and writeBody use the same order: session id,
 * flags, count, then the items. A list may span several messages, and isComplete reports whether
 * this message is the last part.
 */
package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.contentmgmt.ContentInfo;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Information about the content file.
 */
public class ContentInfoMessage extends BaseMsg {

    /**
     * Bit 0 of flags marks that more items follow in a later message.
     */
    private static final int FLAG_MORE = 0x00000001;

    private int flags;
    private int sessionId;

    private List<ContentInfo> items = new ArrayList<ContentInfo>();

    /**
     * Constructs a new {@link ContentInfoMessage} object.
     */
    @Inject
    public ContentInfoMessage(Logger logger) {
        super(logger, 80);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        StringBuffer str = new StringBuffer();
        str.append("CommContentInfoMsg");
        for (ContentInfo item : items) {
            str.append("\n");
            str.append(item.toString());
        }
        return str.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean readBody(BinaryBuffer buffer) throws IOException {
        // Clearing first keeps a reused message from accumulating items. This empties whatever
        // list the message holds, including one handed in through setItems.
        items.clear();

        sessionId = buffer.readInt();
        flags = buffer.readInt();

        int count = buffer.readInt();

        for (int i = 0; i < count; i++) {
            ContentInfo contentInfo = ContentInfoSerializer.readContentInfo(buffer);
            items.add(contentInfo);
        }

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean writeBody(BinaryBuffer buffer) throws IOException {
        buffer.writeInt(sessionId);

        buffer.writeInt(flags);
        buffer.writeInt(items.size());

        for (ContentInfo item : items) {
            ContentInfoSerializer.writeContentInfo(buffer, item);
        }

        return true;
    }

    public List<ContentInfo> getItems() {
        return items;
    }

    /**
     * Stores the caller's list reference itself, so later changes made on either side are shared.
     */
    public void setItems(List<ContentInfo> items) {
        this.items = items;
    }

    /**
     * For example, flags 3 gives false (more to come) and flags 2 gives true.
     */
    public boolean isComplete() {
        return (flags & FLAG_MORE) == 0;
    }
}
