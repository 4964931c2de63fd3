/*
 * Reports install status entries as message type 26 or another given type. Each addStatus call
 * flattens a package's name, id and status, plus an optional container id, command and message,
 * into one key/value string. writeBody sends the request id under the key "ID" in a key/value
 * string, then all collected strings inside one sized buffer. readBody reads the first string as
 * requestId and takes strings from the copied block until none remain.
 */
package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.KeyValueStore;

import org.jetbrains.annotations.Nullable;

public class CommInstallStatusMsg extends BaseMsg {

    private static final String KEY_CMD = "Cmd";
    private static final String KEY_STATUS = "Status";
    private static final String KEY_PKG_ID = "PkgId";
    private static final String KEY_PACKAGE = "Pck";
    private static final String KEY_MSG = "Msg";
    private static final String KEY_CONTAINER_ID = "ContainerId";

   	/**
   	 * Each element is one encoded status entry; entries are kept in insertion order and duplicates
   	 * are not removed.
   	 */
   	private List<String> packages;
    private String requestId;

    @Inject
    public CommInstallStatusMsg(final Logger logger, int msgType) {
        super(logger, msgType);
        // clearFlags runs for every instance, because the requestId constructor chains through
        // here.
        clearFlags();
        packages = new ArrayList<String>();
    }

    @Inject
    public CommInstallStatusMsg(final Logger logger, final String requestId) {
        // 26 is the message type used when only a request id is given.
        this(logger, 26);
        this.requestId = requestId;
    }

    public void addStatus(String pkg, String id, int flag, String cmd, Container container) {
        // Passes a null message, so no Msg key is added.
        addStatus(pkg, id, flag, cmd, container, null);
    }

    //------------------------------------------------------------------------------------------------------------------
    public void addStatus(String pkg, String id, int flag, String cmd, Container container, @Nullable String message) {
    //------------------------------------------------------------------------------------------------------------------

        // each status entry is packed as a single key/value string
        KeyValueStore entry = new KeyValueStore();

        entry.putString(KEY_PACKAGE, pkg);
        entry.putString(KEY_PKG_ID, id);
        entry.putInt(KEY_STATUS, flag);

        // The default container adds no ContainerId key; only other containers name theirs.
        if ( !container.isDefault() ) {
            entry.putString(KEY_CONTAINER_ID, container.getContainerId());
        }

        if (cmd != null) {
            entry.putString(KEY_CMD, cmd);
        }

        if (message != null) {
            entry.putString(KEY_MSG, message);
        }

        // Example: package "a", id "1", flag 2 in the default container, with no cmd and no
        // message, gives an entry with only the Pck, PkgId and Status keys.
        packages.add(entry.toString());
    }


    @Override
    protected boolean writeBody(BinaryBuffer buffer) throws IOException {
        KeyValueStore requestStore = new KeyValueStore();
        requestStore.putString("ID", requestId);
        buffer.writeString(requestStore.toString());

        BinaryBuffer packageBuffer = new BinaryBuffer();
        for (String pkg : packages) {
            packageBuffer.writeString(pkg);
        }

        packageBuffer.rewind();

        buffer.writeSizedBuffer(packageBuffer);

        return true;
    }

    @Override
    protected boolean readBody(BinaryBuffer buffer) throws IOException {
        // The whole first string, including its key/value form, becomes requestId.
        requestId = buffer.readString();
        // Clearing first keeps entries from an earlier read or from addStatus out of the result.
        packages.clear();
        // The package strings come in the sized buffer that writeBody wraps them in.
        BinaryBuffer packageBuffer = buffer.copy();

        try {
            // Reads strings until the buffer runs out; a broken entry throws an IOException, which
            // ends the list quietly.
            while (packageBuffer.remaining() > 0) {
                String pkg = packageBuffer.readString();
                packages.add(pkg);
            }
        } catch (IOException e) {
            getLogger().debugFormat("[pack][%s][deserialize] - %s", getClass().getSimpleName(), e.getMessage());
        }
        return true;
    }

    @Override
    public String toString() {
        return "[pack]CommInstallStatusMsg{" +
                "packages=" + packages +
                '}';
    }
 }
