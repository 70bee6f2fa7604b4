/*
 * Checks that setBytes keeps the caller's array itself as the buffer with its length, and that a
 * null array throws without changing either.
 */
package codec;

import static org.junit.Assert.*;

import org.junit.Test;

public class ByteSourceTest {
    @Test
    public void setBytesKeepsLengthWithBuffer() {
        ByteSource source = new ByteSource();
        byte[] bytes = {1, 2, 3};
        source.setBytes(bytes);
        assertThrows(NullPointerException.class, () -> source.setBytes(null));
        assertEquals(3, source.length);
        assertSame(bytes, source.buffer.bytes);
    }
}
