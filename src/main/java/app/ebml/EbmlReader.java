/*
 * Reader contract: bind an EbmlListener with init, then pull input through consume.
 */
package app.ebml;

import extractor.ExtractorInput;

import java.io.IOException;

interface EbmlReader {
    boolean consume(ExtractorInput extractorInput) throws IOException;

    void init(EbmlListener ebmlListener);

    void reset();
}
