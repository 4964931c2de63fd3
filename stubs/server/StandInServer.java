// Stands in for the management (deployment / enrollment) server: listens on localhost, speaks the agent's framing with the project's own message classes, sends what a session file says and prints every frame the agent sends.
package server;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.quaritor.comm.BaseMsg;
import net.quaritor.comm.BinaryMessage;
import net.quaritor.comm.CommErrorMsg;
import net.quaritor.comm.CommGeneralReqMsg;
import net.quaritor.comm.CommInstallStatusMsg;
import net.quaritor.comm.ConnInfoMessage;
import net.quaritor.comm.ContentBlockMessage;
import net.quaritor.comm.ContentInfoMessage;
import net.quaritor.comm.ContentSyncMessage;
import net.quaritor.comm.DeltaPackageListMessage;
import net.quaritor.comm.DeviceConfigMessage;
import net.quaritor.comm.FileFilterMsg;
import net.quaritor.comm.MsgHeader;
import net.quaritor.comm.NotifyMsg;
import net.quaritor.comm.PulseMessage;
import net.quaritor.comm.RemoteControlMessage;
import net.quaritor.comm.ScriptMessage;
import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.pocket.PocketCommMsg;

/**
 * Usage: {@code StandInServer [--port N] [--repeat] SESSION_FILE}
 * <p>
 * Listens on 127.0.0.1 (port 5494 by default, the agent's default), accepts one agent connection
 * and runs the session file against it (with --repeat: again for each new connection). Every frame
 * the agent sends is printed as one "&lt;==" line: header fields, the decoded message and its body
 * in hex. Every frame sent is printed as one "==&gt;" line.
 * <p>
 * Session file, one command a line ('#' starts a comment):
 * <pre>
 * wait SECONDS                      pause
 * expect TYPE [SECONDS]             wait until the agent sends a frame of that type (default 30 s)
 * pulse                             send message 3
 * pulses SECONDS                    from now on send message 3 every SECONDS
 * config KEY=VALUE;KEY=VALUE;...    send message 23 with that configuration text
 * error CODE [EXTRA]                send message 21 (server result)
 * send TYPE [FLAG...] [FIELD...]    send any message: FLAG req | resp | notif | seq=N | ver=N;
 *                                   FIELD i:INT  b:BYTE  w:SHORT  l:LONG  s:TEXT (spaces as \s)
 *                                   h:HEX (raw bytes)  z:HEX (int length + bytes)
 *                                   k:KEY=VALUE;... (same as s:)  f:FILE (file bytes, sized)
 * pocket CMD [p1=N] [rotor=N] [crc] [FIELD...]   send a pocket (remote control) frame
 * pocket-echo CMD                   send a pocket frame carrying the payload of the last pocket
 *                                   frame the agent sent (e.g. to complete the screen challenge)
 * close                             close the connection
 * </pre>
 */
public final class StandInServer {

    private static final Map<Integer, Class<? extends BaseMsg>> DECODERS = new HashMap<>();

    static {
        DECODERS.put(1, ConnInfoMessage.class);
        DECODERS.put(3, PulseMessage.class);
        DECODERS.put(21, CommErrorMsg.class);
        DECODERS.put(23, DeviceConfigMessage.class);
        DECODERS.put(24, DeltaPackageListMessage.class);
        DECODERS.put(27, NotifyMsg.class);
        DECODERS.put(28, ScriptMessage.class);
        DECODERS.put(33, BinaryMessage.class);
        DECODERS.put(38, CommGeneralReqMsg.class);
        DECODERS.put(80, ContentInfoMessage.class);
        DECODERS.put(81, ContentSyncMessage.class);
        DECODERS.put(82, ContentBlockMessage.class);
        DECODERS.put(100, RemoteControlMessage.class);
    }

    private final Logger logger = new Logger(Collections.emptyList());
    private final PrintStream out;
    private final List<Integer> received = Collections.synchronizedList(new ArrayList<Integer>());
    private OutputStream socketOut;
    private volatile boolean open;
    private volatile int pocketRotor;
    private volatile byte[] lastPocketPayload = new byte[0];
    private Thread pulseThread;

    private StandInServer(PrintStream out) {
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        int port = 5494;
        boolean repeat = false;
        String sessionFile = null;
        for (int i = 0; i < args.length; i++) {
            if ("--port".equals(args[i])) {
                port = Integer.parseInt(args[++i]);
            } else if ("--repeat".equals(args[i])) {
                repeat = true;
            } else {
                sessionFile = args[i];
            }
        }
        if (sessionFile == null) {
            System.err.println("usage: StandInServer [--port N] [--repeat] SESSION_FILE");
            System.exit(2);
        }
        List<String> session = readSession(sessionFile);
        try (ServerSocket listener = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"))) {
            System.out.println("listening on 127.0.0.1:" + port);
            do {
                try (Socket socket = listener.accept()) {
                    System.out.println("connected " + socket.getRemoteSocketAddress());
                    new StandInServer(System.out).run(socket, session);
                }
                System.out.println("disconnected");
            } while (repeat);
        }
    }

    private static List<String> readSession(String file) throws IOException {
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    lines.add(line);
                }
            }
        }
        return lines;
    }

    private void run(final Socket socket, List<String> session) throws Exception {
        socketOut = socket.getOutputStream();
        open = true;
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                readFrames(socket);
            }
        }, "reader");
        reader.start();
        try {
            for (String line : session) {
                if (!open) {
                    break;
                }
                execute(line, socket);
            }
            // after the session file, keep printing until the agent closes
            reader.join();
        } finally {
            open = false;
            if (pulseThread != null) {
                pulseThread.interrupt();
            }
            socket.close();
        }
    }

    private void execute(String line, Socket socket) throws Exception {
        String[] words = line.split("\\s+");
        String command = words[0];
        switch (command) {
            case "wait":
                TimeUnit.MILLISECONDS.sleep((long) (Double.parseDouble(words[1]) * 1000));
                break;
            case "expect":
                expect(Integer.parseInt(words[1]), words.length > 2 ? Double.parseDouble(words[2]) : 30);
                break;
            case "pulse":
                sendMessage(new PulseMessage(logger));
                break;
            case "pulses":
                startPulses((long) (Double.parseDouble(words[1]) * 1000));
                break;
            case "config": {
                DeviceConfigMessage config = new DeviceConfigMessage(logger);
                config.getConfig().parse(line.substring(command.length()).trim());
                sendMessage(config);
                break;
            }
            case "error": {
                BinaryBuffer body = new BinaryBuffer();
                body.writeInt(Integer.parseInt(words[1]));
                if (words.length > 2) {
                    body.writeInt(Integer.parseInt(words[2]));
                }
                sendMessage(new RawMsg(logger, 21, body));
                break;
            }
            case "send":
                sendMessage(buildRaw(words));
                break;
            case "pocket":
                sendPocket(words);
                break;
            case "pocket-echo":
                sendPocket(new String[] {"pocket", words[1], "h:" + hex(lastPocketPayload)});
                break;
            case "close":
                open = false;
                socket.close();
                break;
            default:
                throw new IllegalArgumentException("unknown session command: " + line);
        }
    }

    private void expect(int type, double seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end && open) {
            synchronized (received) {
                if (received.remove(Integer.valueOf(type))) {
                    return;
                }
                received.wait(100);
            }
        }
        out.println("!! expected message " + type + " not received");
    }

    private void startPulses(final long periodMillis) {
        if (pulseThread != null) {
            pulseThread.interrupt();
        }
        pulseThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (open) {
                        Thread.sleep(periodMillis);
                        sendMessage(new PulseMessage(logger));
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } catch (IOException e) {
                    out.println("!! pulse failed: " + e);
                }
            }
        }, "pulses");
        pulseThread.setDaemon(true);
        pulseThread.start();
    }

    private RawMsg buildRaw(String[] words) throws IOException {
        int type = Integer.parseInt(words[1]);
        BinaryBuffer body = new BinaryBuffer();
        RawMsg msg = new RawMsg(logger, type, body);
        for (int i = 2; i < words.length; i++) {
            String word = words[i];
            if ("req".equals(word)) {
                msg.getHeader().setFlags(msg.getHeader().getFlags() | MsgHeader.FLAG_REQUEST);
            } else if ("resp".equals(word)) {
                msg.setResponseFlag();
            } else if ("notif".equals(word)) {
                msg.setNotificationFlag();
            } else if ("noreq".equals(word)) {
                msg.getHeader().setFlags(msg.getHeader().getFlags() & ~MsgHeader.FLAG_REQUEST);
            } else if (word.startsWith("seq=")) {
                msg.setSequenceId(Integer.parseInt(word.substring(4)));
            } else if (word.startsWith("ver=")) {
                msg.setVersion(Integer.parseInt(word.substring(4)));
            } else {
                writeField(body, word);
            }
        }
        return msg;
    }

    private static void writeField(BinaryBuffer body, String field) throws IOException {
        String value = field.substring(2).replace("\\s", " ");
        switch (field.substring(0, 2)) {
            case "i:":
                body.writeInt((int) Long.parseLong(value));
                break;
            case "b:":
                body.writeUnsignedByte(Integer.parseInt(value));
                break;
            case "w:":
                body.writeShort(Integer.parseInt(value));
                break;
            case "l:":
                body.writeLong(Long.parseLong(value));
                break;
            case "s:":
            case "k:":
                body.writeString(value);
                break;
            case "h:":
                body.writeRaw(hexToBytes(value));
                break;
            case "z:":
                body.writeSizedArray(hexToBytes(value));
                break;
            case "f:":
                body.writeSizedArray(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(value)));
                break;
            default:
                throw new IllegalArgumentException("unknown field: " + field);
        }
    }

    private void sendPocket(String[] words) throws IOException {
        int command = Integer.parseInt(words[1]);
        boolean crc = false;
        int param1 = 0;
        BinaryBuffer payload = new BinaryBuffer();
        for (int i = 2; i < words.length; i++) {
            String word = words[i];
            if ("crc".equals(word)) {
                crc = true;
            } else if (word.startsWith("p1=")) {
                param1 = Integer.parseInt(word.substring(3));
            } else if (word.startsWith("rotor=")) {
                pocketRotor = Integer.parseInt(word.substring(6));
            } else {
                writeField(payload, word);
            }
        }
        PocketCommMsg msg = new PocketCommMsg(logger, command, crc);
        msg.setParam1(param1);
        msg.getPayload().writeBytes(payload.getData(), 0, payload.size());
        BinaryBuffer frame = new BinaryBuffer();
        msg.serialize(frame, 1, (byte) pocketRotor);
        write(frame, "pocket " + msg);
    }

    private synchronized void sendMessage(BaseMsg msg) throws IOException {
        BinaryBuffer frame = new BinaryBuffer();
        msg.serialize(frame);
        write(frame, msg.toString() + " {" + msg.getHeader() + "}");
    }

    private synchronized void write(BinaryBuffer frame, String text) throws IOException {
        out.println("==> " + text + " [" + frame.size() + " bytes]");
        socketOut.write(frame.getBuffer(), 0, frame.size());
        socketOut.flush();
    }

    private void readFrames(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                int length = in.readInt();
                if (length < 6) {
                    out.println("!! bad frame length " + length);
                    break;
                }
                byte[] data = new byte[length];
                data[0] = (byte) (length >>> 24);
                data[1] = (byte) (length >>> 16);
                data[2] = (byte) (length >>> 8);
                data[3] = (byte) length;
                in.readFully(data, 4, length - 4);
                print(data);
                if (PocketCommMsg.peekSize(data, 0, data.length) <= 0) {
                    synchronized (received) {
                        received.add(data[4] & 0xFF);
                        received.notifyAll();
                    }
                }
            }
        } catch (EOFException e) {
            out.println("agent closed the connection");
        } catch (IOException e) {
            if (open) {
                out.println("!! read failed: " + e);
            }
        } finally {
            open = false;
            synchronized (received) {
                received.notifyAll();
            }
        }
    }

    private void print(byte[] data) {
        BinaryBuffer buffer = new BinaryBuffer(data);
        String decoded;
        if (PocketCommMsg.peekSize(data, 0, data.length) > 0) {
            PocketCommMsg msg = new PocketCommMsg(logger);
            msg.setRxSequence(pocketRotor);
            boolean ok;
            try {
                ok = msg.deserialize(buffer, (byte) pocketRotor);
            } catch (EOFException e) {
                ok = false;
            }
            if (ok) {
                lastPocketPayload = msg.getPayload().copyUsed();
            }
            decoded = "pocket " + (ok ? msg + " param2=" + msg.getParam2() + " payload=" + hex(msg.getPayload().copyUsed()) : "(undecodable)");
        } else {
            decoded = decode(buffer);
        }
        out.println("<== " + decoded + " | " + hex(data));
    }

    private String decode(BinaryBuffer buffer) {
        try {
            FileFilterMsg peek = new FileFilterMsg(logger);
            if (!peek.readBody(buffer)) {
                return "(bad header)";
            }
            buffer.rewind();
            MsgHeader header = new MsgHeader(0);
            header.readFrom(buffer);
            buffer.rewind();
            String text = "type=" + peek.getType() + " {" + header + "}";
            Class<? extends BaseMsg> decoder = DECODERS.get(peek.getType());
            if (decoder != null) {
                BaseMsg msg = decoder.getConstructor(Logger.class).newInstance(logger);
                if (msg.deserialize(buffer)) {
                    text += " " + msg;
                }
            } else {
                buffer.setPosition(MsgHeader.SIZE);
                text += " text=" + readableStrings(buffer);
            }
            return text;
        } catch (Exception e) {
            return "(decode failed: " + e + ")";
        }
    }

    /**
     * Shows the body's length-prefixed UTF-16 strings, where the body holds such strings.
     */
    private static String readableStrings(BinaryBuffer buffer) {
        StringBuilder text = new StringBuilder();
        while (buffer.remaining() >= BinaryBuffer.INT_SIZE) {
            int start = buffer.position();
            try {
                String value = buffer.readString();
                if (!value.isEmpty()) {
                    text.append('"').append(value).append("\" ");
                }
            } catch (IOException | RuntimeException e) {
                buffer.setPosition(start + BinaryBuffer.INT_SIZE);
            }
        }
        return text.toString().trim();
    }

    private static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static String hex(byte[] data) {
        StringBuilder text = new StringBuilder();
        for (byte b : data) {
            text.append(String.format("%02x", b & 0xFF));
        }
        return text.toString();
    }

    /**
     * A message whose body is given as bytes.
     */
    static final class RawMsg extends BaseMsg {
        private final BinaryBuffer body;

        RawMsg(Logger logger, int type, BinaryBuffer body) {
            super(logger, type);
            this.body = body;
        }

        @Override
        protected boolean writeBody(BinaryBuffer buffer) {
            buffer.writeBytes(body.getData(), 0, body.size());
            return true;
        }

        @Override
        protected boolean readBody(BinaryBuffer buffer) {
            return false;
        }

        @Override
        public String toString() {
            return "message " + getType();
        }
    }
}
