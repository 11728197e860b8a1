/*
 * Wraps each XMLStreamWriter given to decorate in a CommentHeaderXMLStreamWriter carrying the
 * comment fixed at construction.
 */
package com.cyrilia.trilogy;

import javax.xml.stream.XMLStreamWriter;

public class CommentHeaderStaxDriverDecorator extends StaxDriverDecorator {
    private final String comment;
    
    public CommentHeaderStaxDriverDecorator(final String comment) {
        this.comment = comment;
    }
    
    @Override
    protected XMLStreamWriter decorate(final XMLStreamWriter writer) {
        return new CommentHeaderXMLStreamWriter(writer, comment);
    }
    
}
