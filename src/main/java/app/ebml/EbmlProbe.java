/*
 * Checks whether input starts like an EBML stream using only peeks, so the read position is left
 * untouched. It scans the first 1024 bytes, or the whole input if shorter, for the header id,
 * reads the header size, then walks the header's children. The position field counts peeked bytes
 * so it can be compared with the header's end.
 */
package app.ebml;

import extractor.ExtractorInput;

import mediautil.ParsableByteArray;

import java.io.IOException;

final class EbmlProbe {
    private int position;
    private final ParsableByteArray scratch = new ParsableByteArray(8);

    /**
     * Decodes a variable-length integer whose leading zero bits give the number of extra bytes.
     * For example, 0x42 has one leading zero, so one more byte is peeked and the marker bit is
     * cleared, leaving 0x02 as the high byte. A zero first byte has no marker and yields
     * Long.MIN_VALUE.
     */
    private long readVarint(ExtractorInput extractorInput) throws IOException {
        extractorInput.peekFully(this.scratch.getData(), 0, 1);
        int firstByte = this.scratch.getData()[0] & 255;
        if (firstByte == 0) {
            return Long.MIN_VALUE;
        }
        int mask = 128;
        int extraBytes = 0;
        while ((firstByte & mask) == 0) {
            mask >>= 1;
            extraBytes++;
        }
        int value = firstByte & ((mask ^ (-1)) & 255);
        extractorInput.peekFully(this.scratch.getData(), 1, extraBytes);
        for (int i = 0; i < extraBytes; i++) {
            value = (this.scratch.getData()[i + 1] & 255) + (value << 8);
        }
        // Keeps position in step with the peek offset by counting the first byte plus the extra
        // bytes.
        this.position += extraBytes + 1;
        return value;
    }

    public boolean probe(ExtractorInput input) throws IOException {
        long inputLength = input.getLength();
        // An unknown length (-1) falls back to the 1024-byte limit.
        int bytesToSearch = (int) (inputLength != -1L && inputLength <= 1024L ? inputLength : 1024L);
        input.peekFully(this.scratch.getData(), 0, 4);
        long tag = this.scratch.readUnsignedInt();
        this.position = 4;
        // Slide a four-byte window over the input until the EBML header id shows up.
        while (tag != 440786851L) {
            // Fails once the window reaches bytesToSearch without finding the id.
            if (++this.position == bytesToSearch) {
                return false;
            }
            input.peekFully(this.scratch.getData(), 0, 1);
            tag = ((tag << 8) & 0xFFFFFF00L) | (this.scratch.getData()[0] & 255);
        }
        long headerSize = readVarint(input);
        long headerStart = this.position;
        // Rejects an invalid size, or a header that would reach or pass the end of a known-length
        // input.
        if (headerSize == Long.MIN_VALUE || (inputLength != -1L && headerStart + headerSize >= inputLength)) {
            return false;
        }
        // Walk the header's child elements: an id followed by a size, then skip the content.
        while (this.position < headerStart + headerSize) {
            if (readVarint(input) == Long.MIN_VALUE) {
                return false;
            }
            long elementSize = readVarint(input);
            // A negative size, or one too large for an int skip, cannot be followed.
            if (elementSize < 0L || elementSize > 2147483647L) {
                return false;
            }
            if (elementSize != 0L) {
                int skipLength = (int) elementSize;
                input.advancePeekPosition(skipLength);
                this.position += skipLength;
            }
        }
        // True only when the children end exactly at the header's end; overshooting means the
        // sizes were inconsistent.
        return this.position == headerStart + headerSize;
    }

    public EbmlProbe() {
    }
}
