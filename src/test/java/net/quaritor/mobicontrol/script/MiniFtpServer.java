package net.quaritor.mobicontrol.script;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Test support: a one-session passive-mode FTP server on 127.0.0.1 that serves files from a map (path -> bytes). */
final class MiniFtpServer implements AutoCloseable {

    private final ServerSocket control;
    private final Map<String, byte[]> files;
    /**
     * Written on the server thread and read by the test thread, hence volatile.
     */
    volatile String user;

    MiniFtpServer(Map<String, byte[]> files) throws IOException {
        this.files = files;
        // Port 0 picks a free port, the backlog is 1, and only loopback clients can reach it.
        control = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::serve, "mini-ftp");
        // A daemon thread, so a server never contacted does not keep the JVM alive.
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return control.getLocalPort();
    }

    private void serve() {
        // Only one control connection is ever accepted.
        try (Socket s = control.accept()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
            Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.US_ASCII);
            ServerSocket data = null;
            reply(out, "220 ready");
            String line;
            while ((line = in.readLine()) != null) {
                String[] w = line.split(" ", 2);
                String cmd = w[0].toUpperCase();
                String arg = w.length > 1 ? w[1] : "";
                if (cmd.equals("USER")) {
                    user = arg;
                    reply(out, "331 password");
                } else if (cmd.equals("PASS")) {
                    reply(out, "230 logged in");
                } else if (cmd.equals("PASV")) {
                    data = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
                    int p = data.getLocalPort();
                    // The port is sent as high and low bytes. For example, 50000 becomes 195,80,
                    // since 195 × 256 + 80 = 50000.
                    reply(out, "227 Entering Passive Mode (127,0,0,1," + (p >> 8) + "," + (p & 0xFF) + ")");
                } else if (cmd.equals("RETR")) {
                    byte[] body = files.get(arg);
                    // RETR fails with 550 for an unknown path, or when no PASV came first.
                    if (body == null || data == null) {
                        reply(out, "550 no such file");
                        continue;
                    }
                    reply(out, "150 opening");
                    try (Socket d = data.accept(); OutputStream o = d.getOutputStream()) {
                        o.write(body);
                    }
                    // Each data socket serves one transfer, so every RETR needs a fresh PASV.
                    data.close();
                    reply(out, "226 done");
                } else if (cmd.equals("QUIT")) {
                    reply(out, "221 bye");
                    return;
                } else {
                    // Any other command, such as TYPE, is simply acknowledged.
                    reply(out, "200 ok");
                }
            }
        } catch (IOException e) {
            // the session ends
        }
    }

    private static void reply(Writer out, String text) throws IOException {
        // Each reply ends with CRLF and is flushed at once, so the client never waits on a
        // buffered line.
        out.write(text + "\r\n");
        out.flush();
    }

    @Override
    public void close() throws IOException {
        // This ends a pending accept. A session already accepted runs until QUIT or until the
        // client closes.
        control.close();
    }
}
