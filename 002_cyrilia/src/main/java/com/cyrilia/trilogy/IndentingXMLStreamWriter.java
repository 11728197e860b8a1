/*
 * Tracks nesting with a stack that holds one flag per open element, which becomes true once the
 * element gets a child element or comment. A second flag records text written since the last
 * markup. Before each element, empty element or comment, it writes a newline plus two spaces per
 * open element. An end tag gets a newline only when its element had child markup and no text after
 * it. The whitespace goes straight to the wrapped writer, so it never counts as text.
 */
package com.cyrilia.trilogy;

import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Puts each element and comment on its own line, indented by two spaces per level. An element
 * holding text is kept on one line.
 */
public class IndentingXMLStreamWriter extends DelegatingXMLStreamWriter {

    private static final String INDENT = "  ";

    /** For each open element: whether it has child elements. */
    private final Deque<Boolean> hasChildren = new ArrayDeque<>();
    /**
     * Every element, comment and end tag resets this flag. In mixed content, therefore, only text
     * after the last child keeps the end tag on the same line.
     */
    private boolean hasText;
    /**
     * Stays false until the first output, so a document with no declaration does not start with a
     * newline.
     */
    private boolean started;

    public IndentingXMLStreamWriter(XMLStreamWriter writer) {
        super(writer);
    }

    /**
     * New line and indentation before an element or comment at the current depth.
     */
    private void beforeMarkup() throws XMLStreamException {
        // Marks the current parent as having child markup, which later puts its end tag on a line
        // of its own.
        if (!hasChildren.isEmpty()) {
            hasChildren.pop();
            hasChildren.push(Boolean.TRUE);
        }
        if (started) {
            StringBuilder sb = new StringBuilder("\n");
            // The depth is the number of open elements, so under <a><b> the next child gets four
            // spaces.
            for (int i = 0; i < hasChildren.size(); i++) {
                sb.append(INDENT);
            }
            writer.writeCharacters(sb.toString());
        }
        started = true;
        hasText = false;
    }

    private void beforeStartElement() throws XMLStreamException {
        beforeMarkup();
        // The level is pushed after the indentation is written, so the start tag itself is
        // indented at its parent's depth.
        hasChildren.push(Boolean.FALSE);
    }

    @Override
    public void writeStartDocument() throws XMLStreamException {
        writer.writeStartDocument();
        // Setting this flag puts the root element on a new line after the declaration.
        started = true;
    }

    @Override
    public void writeStartDocument(String version) throws XMLStreamException {
        writer.writeStartDocument(version);
        started = true;
    }

    @Override
    public void writeStartDocument(String encoding, String version) throws XMLStreamException {
        writer.writeStartDocument(encoding, version);
        started = true;
    }

    @Override
    public void writeStartElement(String localName) throws XMLStreamException {
        beforeStartElement();
        writer.writeStartElement(localName);
    }

    @Override
    public void writeStartElement(String namespaceURI, String localName) throws XMLStreamException {
        beforeStartElement();
        writer.writeStartElement(namespaceURI, localName);
    }

    @Override
    public void writeStartElement(String prefix, String localName, String namespaceURI) throws XMLStreamException {
        beforeStartElement();
        writer.writeStartElement(prefix, localName, namespaceURI);
    }

    @Override
    public void writeEmptyElement(String namespaceURI, String localName) throws XMLStreamException {
        beforeMarkup();
        writer.writeEmptyElement(namespaceURI, localName);
    }

    @Override
    public void writeEmptyElement(String prefix, String localName, String namespaceURI) throws XMLStreamException {
        beforeMarkup();
        writer.writeEmptyElement(prefix, localName, namespaceURI);
    }

    @Override
    public void writeEmptyElement(String localName) throws XMLStreamException {
        beforeMarkup();
        writer.writeEmptyElement(localName);
    }

    @Override
    public void writeComment(String data) throws XMLStreamException {
        beforeMarkup();
        writer.writeComment(data);
    }

    @Override
    public void writeEndElement() throws XMLStreamException {
        // If no level is recorded, the end call is passed on without any whitespace.
        boolean children = hasChildren.isEmpty() ? false : hasChildren.pop();
        if (children && !hasText) {
            StringBuilder sb = new StringBuilder("\n");
            // After the pop, the stack size equals the parent's depth, which lines each end tag up
            // with its start tag. For example, <a> comes first, then <b>x</b> on a new line with
            // two spaces, then </a> back at column zero.
            for (int i = 0; i < hasChildren.size(); i++) {
                sb.append(INDENT);
            }
            writer.writeCharacters(sb.toString());
        }
        hasText = false;
        writer.writeEndElement();
    }

    @Override
    public void writeCharacters(String text) throws XMLStreamException {
        // Text keeps the coming end tag on this line, as in <b>x</b>.
        hasText = true;
        writer.writeCharacters(text);
    }

    @Override
    public void writeCharacters(char[] text, int start, int len) throws XMLStreamException {
        hasText = true;
        writer.writeCharacters(text, start, len);
    }

    @Override
    public void writeCData(String data) throws XMLStreamException {
        hasText = true;
        writer.writeCData(data);
    }
}
