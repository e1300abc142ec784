/*
 * Checks two ByteUtil helpers: reading a two-byte value low byte first, with failure on a
 * truncated stream, and matching one exact byte marker.
 */
package app.convert.bytes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;

import org.junit.Test;

public class ByteUtilTest {

    private static DataInputStream in(int... bytes) {
        byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) data[i] = (byte) bytes[i];
        return new DataInputStream(new ByteArrayInputStream(data));
    }

    @Test
    public void readsShortLowByteFirstAndFailsOnShortStream() throws Exception {
        // 0x34 followed by 0x12 must read as 0x1234, so the first byte is the low one.
        assertEquals(0x1234, ByteUtil.readShortLittleEndian(in(0x34, 0x12)));
        // One byte is too few, so the read must throw EOFException instead of returning a partial
        // value.
        assertThrows(EOFException.class, () -> ByteUtil.readShortLittleEndian(in(0x34)));
    }

    @Test
    public void matchesOnlyTheMagicMarker() {
        assertTrue(ByteUtil.matchesMagic("ltlovezh".getBytes()));
        // Changing only the last byte fails the match, so the check reaches the end of the array.
        assertFalse(ByteUtil.matchesMagic("ltlovezX".getBytes()));
        assertFalse(ByteUtil.matchesMagic("ltlove".getBytes()));
    }
}
