package net.quaritor.pocket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import net.quaritor.comm.TestServer;
import net.quaritor.crypto.BinaryBuffer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pocket (remote control) frame options: marker, varint flags and params, zlib and XOR. */
@RunWith(RobolectricTestRunner.class)
public class PocketFrameTest {

    @Test
    public void smallFrameIsPlainWithMarkerCommandFlagsAndParam() throws Exception {
        PocketCommMsg msg = new PocketCommMsg(TestServer.LOG, 90, true);
        msg.setParam1(200);
        msg.getPayload().writeBytes(new byte[] {1, 2, 3}, 0, 3);
        byte[] frame = serialize(msg, 1, 0);

        // peekSize reads the full frame length from the header. The marker then sits at index 4,
        // after a 4-byte prefix.
        assertEquals(frame.length, PocketCommMsg.peekSize(frame, 0, frame.length));
        assertEquals((byte) 0xD6, frame[4]);
        assertEquals(90, frame[5]);
        assertEquals("request + param1", 0x24, frame[6]);
        // 200 as a varint: the low 7 bits 0x48 with the continuation bit 0x80 give 0xC8, then 200
        // >> 7 = 1.
        assertArrayEquals("param1 as varint", new byte[] {(byte) 0xC8, 0x01}, Arrays.copyOfRange(frame, 7, 9));
        // The 3-byte payload follows as is. Too small to be compressed.
        assertArrayEquals(new byte[] {1, 2, 3}, Arrays.copyOfRange(frame, 9, 12));

        PocketCommMsg read = deserialize(frame, 0);
        assertEquals(200, read.getParam1());
        assertTrue(read.isStandard());
    }

    @Test
    public void largePayloadIsCompressedAndXoredWithTheRotorAndReadsBack() throws Exception {
        byte[] payload = new byte[400];
        Arrays.fill(payload, (byte) 'z');
        PocketCommMsg msg = new PocketCommMsg(TestServer.LOG, 120, false);
        msg.getPayload().writeBytes(payload, 0, payload.length);
        byte[] frame = serialize(msg, 1, 7);

        // 400 equal bytes compress to fewer than 400.
        assertTrue("compressed", frame.length < payload.length);
        assertEquals("zlib + xor flags", 0x03, frame[6]);
        // Undoes the XOR, whose key here combines 0x95 with rotor 7.
        byte first = (byte) (frame[7] ^ (0x95 ^ 7));
        // 400 = 0x190. Its low 7 bits 0x10 with the continuation bit give 0x90.
        assertEquals("original size as varint, xored", (byte) (400 & 0x7F | 0x80), first);
        assertArrayEquals(payload, deserialize(frame, 7).getPayload().copyUsed());
    }

    @Test
    public void versionZeroNeverCompresses() throws Exception {
        byte[] payload = new byte[400];
        PocketCommMsg msg = new PocketCommMsg(TestServer.LOG, 120, false);
        msg.getPayload().writeBytes(payload, 0, payload.length);
        byte[] frame = serialize(msg, 0, 0);
        assertEquals(0, frame[6]);
        // Version 0: a 4-byte prefix, marker, command and flags (0), then the 400 bytes raw.
        assertEquals(4 + 3 + payload.length, frame.length);
    }

    @Test
    public void frameFollowedByAnotherReadsOneAfterTheOther() throws Exception {
        PocketCommMsg first = new PocketCommMsg(TestServer.LOG, 90, true);
        first.setParam1(1);
        PocketCommMsg second = new PocketCommMsg(TestServer.LOG, 90, true);
        second.setParam1(2);
        BinaryBuffer in = new BinaryBuffer();
        first.serialize(in, 1, (byte) 0);
        second.serialize(in, 1, (byte) 0);
        // Reading starts at the first frame. Each deserialize must consume exactly one frame, or
        // the second read fails.
        in.rewind();

        PocketCommMsg read = new PocketCommMsg(TestServer.LOG);
        assertTrue(read.deserialize(in, (byte) 0));
        assertEquals(1, read.getParam1());
        assertTrue(read.deserialize(in, (byte) 0));
        assertEquals(2, read.getParam1());
    }

    private static byte[] serialize(PocketCommMsg msg, int version, int rotor) throws Exception {
        BinaryBuffer out = new BinaryBuffer();
        msg.serialize(out, version, (byte) rotor);
        return out.copyUsed();
    }

    private static PocketCommMsg deserialize(byte[] frame, int rotor) throws Exception {
        PocketCommMsg msg = new PocketCommMsg(TestServer.LOG);
        assertTrue(msg.deserialize(new BinaryBuffer(frame), (byte) rotor));
        return msg;
    }
}
