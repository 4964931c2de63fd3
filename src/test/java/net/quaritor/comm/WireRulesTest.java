package net.quaritor.comm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import net.quaritor.crypto.AesCryptor;
import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.util.KeyValueStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules of the wire: framing, header flags, primitive encodings, key/value text. */
@RunWith(RobolectricTestRunner.class)
public class WireRulesTest {

    @Test
    public void frameStartsWithItsBigEndianLengthThenTypeAndFlags() throws Exception {
        PulseMessage pulse = new PulseMessage(TestServer.LOG);
        pulse.setSequenceId(0x01020304);
        BinaryBuffer frame = new BinaryBuffer();
        pulse.serialize(frame);
        byte[] bytes = frame.copyUsed();
        assertArrayEquals(new byte[] {0, 0, 0, (byte) bytes.length}, java.util.Arrays.copyOfRange(bytes, 0, 4));
        assertEquals(3, bytes[4]);
        assertEquals("a new message is a request", MsgHeader.FLAG_REQUEST, bytes[5]);
        assertArrayEquals(new byte[] {1, 2, 3, 4}, java.util.Arrays.copyOfRange(bytes, 8, 12));

        pulse.setResponseFlag();
        pulse.setNotificationFlag();
        assertFalse(pulse.isStandard());
        assertTrue(pulse.isResponse() && pulse.isNotification());
        BinaryBuffer again = new BinaryBuffer();
        pulse.serialize(again);
        assertEquals(MsgHeader.FLAG_RESPONSE | MsgHeader.FLAG_NOTIFICATION, again.copyUsed()[5]);
    }

    @Test
    public void headerPeekGivesTheTypeAndRefusesShortOrOverlongFrames() throws Exception {
        DeviceConfigMessage config = new DeviceConfigMessage(TestServer.LOG);
        config.getConfig().putString("DeviceName", "x");
        BinaryBuffer frame = new BinaryBuffer();
        config.serialize(frame);
        byte[] bytes = frame.copyUsed();

        FileFilterMsg peek = new FileFilterMsg(TestServer.LOG);
        assertTrue(peek.readBody(new BinaryBuffer(bytes)));
        assertEquals(23, peek.getType());
        assertFalse("length beyond the bytes", new FileFilterMsg(TestServer.LOG).readBody(
                new BinaryBuffer(java.util.Arrays.copyOf(bytes, bytes.length - 1))));
        assertFalse("shorter than a header", new FileFilterMsg(TestServer.LOG).readBody(new BinaryBuffer(new byte[6])));

        DeviceConfigMessage read = new DeviceConfigMessage(TestServer.LOG);
        assertTrue(read.deserialize(new BinaryBuffer(bytes)));
        assertEquals("x", read.getConfig().getString("DeviceName"));
    }

    @Test
    public void stringsAreSizedUtf16WithATerminator() throws Exception {
        BinaryBuffer buffer = new BinaryBuffer();
        buffer.writeString("Ab");
        assertArrayEquals(new byte[] {0, 0, 0, 6, 'A', 0, 'b', 0, 0, 0}, buffer.copyUsed());
        buffer.rewind();
        assertEquals("Ab", buffer.readString());

        BinaryBuffer empty = new BinaryBuffer(new byte[] {0, 0, 0, 0});
        assertEquals("", empty.readString());
        try {
            new BinaryBuffer(new byte[] {0, 0, 0, 40, 'A', 0}).readString();
            fail("a length beyond the data is refused");
        } catch (java.io.IOException expected) {
            // refused
        }
    }

    @Test
    public void numbersBigEndianLongsLowHalfFirstVarIntsSevenBitGroups() {
        BinaryBuffer buffer = new BinaryBuffer();
        buffer.writeInt(0x0A0B0C0D);
        buffer.writeShort(0x0102);
        buffer.writeLong(0x1122334455667788L);
        buffer.writeVarInt(300);
        assertArrayEquals(new byte[] {0x0A, 0x0B, 0x0C, 0x0D, 1, 2,
                0x55, 0x66, 0x77, (byte) 0x88, 0x11, 0x22, 0x33, 0x44,
                (byte) 0xAC, 0x02}, buffer.copyUsed());
        buffer.rewind();
        assertEquals(0x0A0B0C0D, buffer.readInt());
        assertEquals(0x0102, buffer.readShort());
        assertEquals(0x1122334455667788L, buffer.readLong());
        assertEquals(300, buffer.readVarInt());
    }

    @Test
    public void onlyTheWrittenBytesAreCopiedAndEncrypted() throws Exception {
        BinaryBuffer buffer = new BinaryBuffer();
        buffer.writeString("Ab");
        assertArrayEquals(buffer.copyUsed(), buffer.toByteArray());
        AesCryptor cryptor = new AesCryptor(null);
        cryptor.setKey(new byte[16]);
        assertArrayEquals(buffer.copyUsed(), cryptor.decrypt(cryptor.encrypt(buffer)));
    }

    @Test
    public void readingPastTheDataFails() {
        BinaryBuffer buffer = new BinaryBuffer();
        buffer.writeByte(0x80);
        buffer.rewind();
        try {
            buffer.readVarInt();
            fail("a cut varint is not read from stale bytes");
        } catch (IndexOutOfBoundsException expected) {
            // refused
        }
    }

    @Test
    public void keyValueTextQuotesStringsAndReadsNumbersAsInts() {
        KeyValueStore store = new KeyValueStore();
        store.putString("Name", "a;b=c");
        store.putInt("Pulse", 60000);
        store.putBoolean("On", true);
        assertEquals("Name=\"a;b=c\";Pulse=60000;On=1;", store.serialize());

        KeyValueStore read = new KeyValueStore("Name=\"a;b=c\";Pulse=60000;On=1;Site=`Lab`;Empty=;");
        assertEquals("a;b=c", read.getString("Name"));
        assertEquals(Integer.valueOf(60000), read.get("Pulse"));
        assertEquals(Boolean.TRUE, read.getBoolean("On"));
        assertEquals("Lab", read.getString("Site"));
        assertEquals("", read.getString("Empty"));
    }
}
