/*
 * Reads EBML-style variable-length integers, where the first set bit of the first byte gives the
 * total length of one to eight bytes. The state field records that the first byte was already
 * read, so a call that fails while reading the remaining bytes resumes on the next call without
 * rereading it.
 */
package app.ebml;

import extractor.ExtractorInput;

import java.io.IOException;

final class VarintReader {
    /**
     * Entry i marks a varint of i + 1 bytes.
     */
    private static final long[] lengthMasks = {128, 64, 32, 16, 8, 4, 2, 1};
    private int length;
    private final byte[] scratch = new byte[8];
    private int state;

    /**
     * Combines length bytes big-endian; with unmaskFirstByte the length marker is cleared, so
     * {0x81} of length 1 gives 1 instead of 129.
     */
    public static long bytesToLong(byte[] bytes, int length, boolean unmaskFirstByte) {
        long value = bytes[0] & 255;
        if (unmaskFirstByte) {
            value &= lengthMasks[length - 1] ^ (-1);
        }
        for (int i = 1; i < length; i++) {
            value = (value << 8) | (bytes[i] & 255);
        }
        return value;
    }

    public static int lengthFromMask(int firstByte) {
        for (int i = 0; i < lengthMasks.length; i++) {
            if ((lengthMasks[i] & firstByte) != 0) {
                return i + 1;
            }
        }
        // A zero first byte has no marker bit.
        return -1;
    }

    public int getLength() {
        return this.length;
    }

    public long readVarint(ExtractorInput input, boolean isLast, boolean removeLengthMask, int maxLength) throws IOException {
        if (this.state == 0) {
            if (!input.readFully(this.scratch, 0, 1, isLast)) {
                // -1 signals that the input ended before the first byte.
                return -1L;
            }
            int parsedLength = lengthFromMask(this.scratch[0] & 255);
            this.length = parsedLength;
            if (parsedLength == -1) {
                throw new IllegalStateException("No valid varint length mask found");
            }
            this.state = 1;
        }
        // Longer than the caller allows: returns -2 without consuming the remaining bytes.
        if (this.length > maxLength) {
            this.state = 0;
            return -2L;
        }
        if (this.length != 1) {
            input.readFully(this.scratch, 1, this.length - 1);
        }
        this.state = 0;
        return bytesToLong(this.scratch, this.length, removeLengthMask);
    }

    public void reset() {
        this.state = 0;
        this.length = 0;
    }
}
