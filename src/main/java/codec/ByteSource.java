/*
 * Wraps a non-null byte array in a ByteArrayBuffer held in the inherited buffer field, and records
 * the array's length.
 */
package codec;

import buffers.BufferBase;
import buffers.ByteArrayBuffer;

import java.util.Objects;

public final class ByteSource extends BufferBase {
    public int length;

    public final void setBytes(byte[] origin) {
        Objects.requireNonNull(origin, "origin");

        length = origin.length;
        buffer = new ByteArrayBuffer(origin);
    }
}
