package net.quaritor.mobicontrol.packager;

import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import net.quaritor.comm.BindingQualifier;
import net.quaritor.comm.MsgHeader;
import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.messaging.queue.OutgoingMessageQueue;
import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.Launcher;
import net.quaritor.mobicontrol.location.IncomingMessageHandler;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.comm.DeltaPackageListMessage;
import net.quaritor.mobicontrol.storage.DeviceEnvironment;
import org.robolectric.RuntimeEnvironment;

/** Test support: the agent with its outgoing queue drained into a list of frames, and package helpers. */
final class PackageSupport {

    final Injector injector = AgentHost.injector();
    final Launcher.Host host = new Launcher.Host(RuntimeEnvironment.getApplication());
    private final List<byte[]> sent = Collections.synchronizedList(new ArrayList<byte[]>());
    private volatile boolean draining = true;

    PackageSupport() {
        // the device has free space (Robolectric's file system stats start empty)
        org.robolectric.shadows.ShadowStatFs.registerStats(injector.getInstance(DeviceEnvironment.class).getDataFolder(), 100000, 50000, 50000);
        final OutgoingMessageQueue queue = injector.getInstance(OutgoingMessageQueue.class);
        queue.enable();
        Thread drain = new Thread(() -> {
            while (draining) {
                try {
                    BinaryBuffer b = queue.poll(100, TimeUnit.MILLISECONDS);
                    if (b != null) {
                        sent.add(b.copyUsed());
                    }
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "test-drain");
        drain.setDaemon(true);
        drain.start();
    }

    /** The first frame of this type that went to the server, or null. */
    byte[] sentFrame(int type) {
        synchronized (sent) {
            for (byte[] frame : sent) {
                if ((frame[4] & 0xFF) == type) {
                    return frame;
                }
            }
        }
        return null;
    }

    File packageFile(String name) {
        File f = new File(injector.getInstance(DeviceEnvironment.class).getPackageDirectory() + name);
        f.getParentFile().mkdirs();
        return f;
    }

    /** Delivers the server's package list (message 24) with one package table. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    void packageList(String table, String name) throws Exception {
        BinaryBuffer buf = new BinaryBuffer();
        MsgHeader header = new MsgHeader(24);
        header.setFlags(MsgHeader.FLAG_REQUEST);
        header.writeTo(buf);
        buf.writeInt(1);
        BinaryBuffer payload = new BinaryBuffer();
        payload.writeString("");
        payload.writeString(table);
        payload.writeString("InstallOrder=" + name);
        buf.writeSizedBytes(payload.getBuffer(), 0, payload.size());
        buf.updateInt(buf.position(), 0);
        buf.rewind();
        DeltaPackageListMessage message = new DeltaPackageListMessage(injector.getInstance(Logger.class));
        if (!message.deserialize(buf)) {
            throw new IllegalStateException("bad message");
        }
        Map<Integer, IncomingMessageHandler> handlers = injector.getInstance(
                Key.get(new TypeLiteral<Map<Integer, IncomingMessageHandler>>() {}, BindingQualifier.class));
        IncomingMessageHandler handler = handlers.get(24);
        handler.onConnected();
        handler.process(message);
    }

    /** Runs started services until the stored package passes the check. */
    PackageDescriptor await(String name, java.util.function.Predicate<PackageDescriptor> done) throws Exception {
        PackageDescriptorStorage storage = injector.getInstance(PackageDescriptorStorage.class);
        for (int i = 0; i < 200; i++) {
            host.runFor(0.1);
            com.google.common.base.Optional<PackageDescriptor> d = storage.findByName(name);
            if (d.isPresent() && done.test(d.get())) {
                return d.get();
            }
        }
        return storage.findByName(name).orNull();
    }

    void close() {
        draining = false;
    }

    static long fileTime(long millis) {
        return (millis + 11644473600000L) * 10000L;
    }
}
