// Stand-in for an unknown library's byte-array buffer: wraps the given bytes.
package buffers;

public final class ByteArrayBuffer {
    public final byte[] bytes;

    public ByteArrayBuffer(byte[] bytes) {
        this.bytes = bytes;
    }
}
