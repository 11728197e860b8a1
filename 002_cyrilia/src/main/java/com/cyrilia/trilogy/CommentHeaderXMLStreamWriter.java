/*
 * Emits the given comment through the wrapped writer at the first document-start or start-element
 * call, and the commentWritten flag makes every later such call skip it. Other calls, such as
 * writeEmptyElement or writeComment, pass straight through and never trigger the header.
 */
package com.cyrilia.trilogy;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Writes the comment once, after the XML declaration, or before the root element when the
 * document has no declaration.
 */
public class CommentHeaderXMLStreamWriter extends DelegatingXMLStreamWriter {

    private final String comment;
    private boolean commentWritten;

    public CommentHeaderXMLStreamWriter(XMLStreamWriter writer, String comment) {
        super(writer);
        this.comment = comment;
    }

    private void writeHeader() throws XMLStreamException {
        if (!commentWritten) {
            // The flag is set before the write, so a write that fails is not tried again by a
            // later call.
            commentWritten = true;
            writer.writeComment(comment);
        }
    }

    @Override
    public void writeStartDocument() throws XMLStreamException {
        writer.writeStartDocument();
        // Calling writeStartDocument and then writeStartElement("a") gives the declaration, then
        // the comment, then <a>, because the second call finds the flag set.
        writeHeader();
    }

    @Override
    public void writeStartDocument(String version) throws XMLStreamException {
        writer.writeStartDocument(version);
        writeHeader();
    }

    @Override
    public void writeStartDocument(String encoding, String version) throws XMLStreamException {
        writer.writeStartDocument(encoding, version);
        writeHeader();
    }

    @Override
    public void writeStartElement(String localName) throws XMLStreamException {
        // The comment is written before the start tag, so it lands outside the root element rather
        // than inside it.
        writeHeader();
        writer.writeStartElement(localName);
    }

    @Override
    public void writeStartElement(String namespaceURI, String localName) throws XMLStreamException {
        writeHeader();
        writer.writeStartElement(namespaceURI, localName);
    }

    @Override
    public void writeStartElement(String prefix, String localName, String namespaceURI) throws XMLStreamException {
        writeHeader();
        writer.writeStartElement(prefix, localName, namespaceURI);
    }
}
