/*
 * Wraps a byte array as a ByteBuffer; non-byte[] input fails the cast, and options are ignored.
 */
package app.mapper;

import ab.l_2;

import java.nio.ByteBuffer;

public final class ByteArrayMapper implements Mapper {

    @Override
    public Object map(Object value, l_2 options) {
        return this.toBuffer((byte[]) value, options);
    }

    public ByteBuffer toBuffer(byte[] value, l_2 options) {
        return ByteBuffer.wrap(value);
    }
}
