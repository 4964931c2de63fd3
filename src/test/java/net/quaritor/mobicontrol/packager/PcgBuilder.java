package net.quaritor.mobicontrol.packager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import net.quaritor.crypto.BinaryBuffer;

/**
 * Test support: writes a plain (uncompressed, not encrypted) .pcg. A folder's *.cmd files become package scripts
 * ("|/name"), every other file goes to the given destination folder with the given flags. Files over 64 KB are
 * split into continuation chunks ("*&#47;"), as the format links them.
 */
public final class PcgBuilder {

    /**
     * Chunk lengths are written as 16-bit shorts, so no chunk may exceed 65535 bytes. A
     * 150000-byte body becomes chunks of 65535, 65535 and 18930 bytes.
     */
    private static final int MAX_CHUNK = 0xFFFF;
    private final List<String> destinations = new ArrayList<>();
    private final List<byte[]> bodies = new ArrayList<>();
    private final List<Integer> flags = new ArrayList<>();
    private String header = "platform=Android;processor=ALL;osver=1.0-99.0;verstr=1.0.0.1;wrapver=1";

    public PcgBuilder header(String text) {
        header = text;
        return this;
    }

    public PcgBuilder add(String destination, byte[] body, int flag) {
        destinations.add(destination);
        bodies.add(body);
        flags.add(flag);
        return this;
    }

    public PcgBuilder folder(File dir, String destinationDir, int flag) throws IOException {
        File[] files = dir.listFiles();
        // Sorted so the chunk order, and with it the file, does not depend on the file system.
        // listFiles gives null for a missing folder.
        java.util.Arrays.sort(files);
        for (File f : files) {
            String name = f.getName();
            // The lowercase check makes .CMD count as a script too.
            add(name.toLowerCase().endsWith(".cmd") ? "|/" + name : destinationDir + "/" + name, Files.readAllBytes(f.toPath()), flag);
        }
        return this;
    }

    public File write(File out) throws IOException {
        BinaryBuffer table = new BinaryBuffer();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        List<Object[]> chunks = new ArrayList<>();
        for (int i = 0; i < bodies.size(); i++) {
            byte[] body = bodies.get(i);
            int pos = 0;
            boolean first = true;
            // A do-while, so an empty body still yields one zero-length chunk and its entry
            // exists.
            do {
                int len = Math.min(MAX_CHUNK, body.length - pos);
                chunks.add(new Object[] {data.size(), len, first ? destinations.get(i) : "*/", flags.get(i)});
                data.write(body, pos, len);
                pos += len;
                first = false;
            } while (pos < body.length);
        }
        // numpacks counts chunks, not files.
        table.writeString(header + ";numpacks=" + chunks.size());
        for (Object[] c : chunks) {
            table.writeInt((Integer) c[0]);
            // The same length goes into both size fields, since the data is stored uncompressed.
            table.writeShort((Integer) c[1]);
            table.writeShort((Integer) c[1]);
            table.writeString((String) c[2]);
            // Only a file's first chunk carries the flags.
            if (!"*/".equals(c[2])) {
                table.writeShort((Integer) c[3]);
            }
        }
        // Trims the buffer to the bytes actually written.
        byte[] tableBytes = java.util.Arrays.copyOf(table.getBuffer(), table.position());
        try (DataOutputStream o = new DataOutputStream(new FileOutputStream(out))) {
            o.writeByte(1); // archive id
            o.writeByte(0); // flags: plain
            // A 16-bit field, so the table must stay under 64 KB.
            o.writeShort(tableBytes.length);
            o.writeShort(tableBytes.length); // data starts after the table
            o.write(tableBytes);
            o.write(data.toByteArray());
        }
        return out;
    }

    /** A minimal APK (manifest only) for a package name, built with the same aapt the build uses. */
    public static File apk(File dir, String packageName) throws Exception {
        File work = new File(dir, "apk-" + packageName);
        work.mkdirs();
        File manifest = new File(work, "AndroidManifest.xml");
        Files.write(manifest.toPath(), ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"" + packageName + "\" android:versionCode=\"1\" android:versionName=\"1.0\"><application/></manifest>\n").getBytes());
        File apk = new File(work, packageName + ".apk");
        Process p = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
                System.getProperty("framework.res", "/usr/share/android-framework-res/framework-res.apk"), "-F", apk.getPath())
                .redirectErrorStream(true).start();
        // The output is read before waitFor, so a full pipe cannot stall aapt.
        String output = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) {
            throw new IOException("aapt failed: " + output);
        }
        return apk;
    }
}
