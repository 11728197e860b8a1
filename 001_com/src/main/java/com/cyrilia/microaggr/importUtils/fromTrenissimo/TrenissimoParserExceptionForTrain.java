/*
 * A parser exception tied to the TrainParser whose train was being read; getDescriber prefixes the
 * message with that parser's train id.
 */
package com.cyrilia.microaggr.importUtils.fromTrenissimo;

class TrenissimoParserExceptionForTrain extends TrenissimoParserException{
    
    final TrainParser parser;
    
    public TrenissimoParserExceptionForTrain (TrainParser parser) {
        super();
        this.parser = parser;
    }
    
    public TrenissimoParserExceptionForTrain (TrainParser parser, String message) {
        super (message);
        this.parser = parser;
    }
    
    public String getDescriber() {
        return parser.trainId + ": " + super.getMessage();
    }
}
