package net.quaritor.mobicontrol.snapshot2;

import android.os.Environment;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import com.google.inject.Injector;
import net.quaritor.comm.MsgHeader;
import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.script.CommandExecutor;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptParser;
import net.quaritor.crypto.BinaryBuffer;

/**
 * Test support: runs the stand-in server (stubs/server) for one agent connection on 127.0.0.1 with a free port,
 * writes the setup file that points the agent at it, and keeps every frame the agent sent.
 */
public final class ServerSession implements AutoCloseable {

    private final ServerSocket listener;
    private final List<String> lines = new ArrayList<>();
    private final Thread thread;

    public ServerSession(String... session) throws IOException {
        // Port 0 takes a free port. The backlog is 1 because only one agent connection is served.
        listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        final List<String> commands = Arrays.asList(session);
        thread = new Thread(() -> {
            // Exactly one connection is accepted, and the thread ends when it closes. A second
            // connect is never accepted.
            try (Socket socket = listener.accept()) {
                // The server is loaded by name and called through reflection with access checks
                // off. Its output goes to LineSink, so every printed line ends up in lines.
                Class<?> type = Class.forName("server.StandInServer");
                Constructor<?> c = type.getDeclaredConstructor(PrintStream.class);
                c.setAccessible(true);
                Object server = c.newInstance(new PrintStream(new LineSink(), true));
                Method run = type.getDeclaredMethod("run", Socket.class, List.class);
                run.setAccessible(true);
                run.invoke(server, socket, commands);
            } catch (Exception e) {
                synchronized (lines) {
                    lines.add("!! " + e);
                }
            }
        }, "stand-in-server");
        // The thread is a daemon, so a session the agent never connects to does not keep the JVM
        // alive.
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return listener.getLocalPort();
    }

    /** Writes setup.ini in the SD card's Download folder: server on this port, site, class, name, no TLS. */
    public void writeSetup() throws IOException {
        writeSetup("");
    }

    /** The same, with more sections appended (as the server's settings would hold them). */
    public void writeSetup(String more) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        try (Writer out = new FileWriter(new File(dir, "setup.ini"))) {
            // TLS=0 makes the agent speak plain TCP to this socket.
            out.write("[Connection]\nDeploySvr1=127.0.0.1:" + listener.getLocalPort()
                    + "\n[Info]\nSiteName=Lab\n[Device]\nDeviceClass=Test\nDeviceName=Dev1\n[Comm]\nTLS=0\n" + more);
        }
    }

    /** The bodies (after the header) of the frames of that type the agent sent, in order. */
    public List<BinaryBuffer> received(int type) {
        List<BinaryBuffer> found = new ArrayList<>();
        // The server thread appends to lines while the test reads it, so both sides lock the list.
        synchronized (lines) {
            for (String line : lines) {
                // A frame the agent sent is logged as "<== ... | hex", and the hex follows the
                // last " | ".
                int bar = line.lastIndexOf(" | ");
                if (line.startsWith("<== ") && bar > 0) {
                    byte[] data = hex(line.substring(bar + 3).trim());
                    // Byte 4 of the header holds the message type. Frames no longer than the
                    // header have no body and are skipped.
                    if (data.length > MsgHeader.SIZE && (data[4] & 0xFF) == type) {
                        BinaryBuffer buffer = new BinaryBuffer(data);
                        // The position is moved past the header, so readers start at the body.
                        buffer.setPosition(MsgHeader.SIZE);
                        found.add(buffer);
                    }
                }
            }
        }
        return found;
    }

    /** Runs script text as a server script would, through the agent's executor, and waits for the bus. */
    public static CommandResult script(Injector injector, String text) {
        CommandResult result = injector.getInstance(CommandExecutor.class)
                .execute(injector.getInstance(ScriptParser.class).parse(text), null);
        // Settling lets messages the script posted on the bus be handled before the caller checks
        // the result.
        AgentHost.settle(injector);
        return result;
    }

    public String log() {
        synchronized (lines) {
            return String.join("\n", lines);
        }
    }

    @Override
    public void close() throws IOException {
        // Closing the listener makes a pending accept throw, and that failure is logged as a "!! "
        // line.
        listener.close();
    }

    private static byte[] hex(String hex) {
        // Each byte takes two hex digits: "0aff" gives 10 and -1. An odd trailing digit is
        // dropped.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private final class LineSink extends OutputStream {
        private final ByteArrayOutputStream line = new ByteArrayOutputStream();

        @Override
        public void write(int b) {
            // Lines split on '\n' only and are decoded whole as UTF-8, so multi-byte characters
            // are not cut. A last line without '\n' is never added.
            if (b == '\n') {
                synchronized (lines) {
                    lines.add(new String(line.toByteArray(), java.nio.charset.StandardCharsets.UTF_8));
                }
                line.reset();
            } else {
                line.write(b);
            }
        }
    }
}
