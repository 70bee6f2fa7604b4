/*
 * Declares a final BufferBase subclass that adds no fields or methods of its own.
 */
package codec;

import buffers.BufferBase;

public final class CodecStub extends BufferBase {
}
