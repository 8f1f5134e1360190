/*
 * Callbacks for element-by-element EBML parsing: a caller asks isMasterElement and getElementType
 * about each id, then receives integer, float, string or binary content, a master element's
 * content range, or the end of each master element.
 */
package app.ebml;

import media.ParserException;

import extractor.ExtractorInput;

import java.io.IOException;

public interface EbmlListener {
    void binaryElementData(int id, int contentSize, ExtractorInput input) throws IOException;

    void endMasterElement(int id) throws ParserException;

    void floatElement(int id, double value) throws ParserException;

    int getElementType(int id);

    void integerElement(int id, long value) throws ParserException;

    boolean isMasterElement(int id);

    void rangeElement(int id, long contentStart, long contentSize) throws ParserException;

    void stringElement(int id, String value) throws ParserException;
}
