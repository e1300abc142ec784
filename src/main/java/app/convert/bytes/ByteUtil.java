/*
 * Static helpers for binary input: reading a two-byte little-endian short from a DataInput, and
 * checking whether a byte array equals a fixed eight-byte marker.
 */
package app.convert.bytes;

import java.io.DataInput;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteUtil {
    // Expected magic marker compared by matchesMagic
    public static final byte[] magicBytes = new byte[]{(byte) 'l', (byte) 't', (byte) 'l', (byte) 'o', (byte) 'v', (byte) 'e', (byte) 'z', (byte) 'h'};

    public static short readShortLittleEndian(DataInput dis) throws IOException {
        byte[] shortBytes = new byte[2];
        dis.readFully(shortBytes);
        ByteBuffer bb = ByteBuffer.wrap(shortBytes);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        // Example: the bytes 0x34, 0x12 give 0x1234; readFully throws EOFException if fewer than
        // two bytes remain.
        return bb.getShort(0);
    }

    public static boolean matchesMagic(byte[] magic) {
        // The length check comes first, so the loop never indexes past the end of a shorter array.
        if (magic.length != magicBytes.length)
            return false;

        for (int i = 0; i < magicBytes.length; i++) {
            if (magic[i] != magicBytes[i])
                return false;
        }

        return true;
    }
}
