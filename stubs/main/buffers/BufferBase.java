// Stand-in for an unknown library's byte-buffer base: the buffer its subclasses hold.
package buffers;

public class BufferBase {
    public ByteArrayBuffer buffer;
}
