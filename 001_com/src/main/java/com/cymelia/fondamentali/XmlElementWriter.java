package com.cymelia.fondamentali;

import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.IOException;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Writes an XML document to a stream as nested elements: {@code element(name, body)} opens the
 * element, runs the body (which adds attributes first, then text or child elements) and closes it.
 * Write errors are thrown as {@link UncheckedIOException}.
 */
public class XmlElementWriter implements AutoCloseable {

    private final XMLStreamWriter out;

    public XmlElementWriter(OutputStream stream) {
        try {
            out = XMLOutputFactory.newInstance().createXMLStreamWriter(stream, "UTF-8");
        } catch (XMLStreamException e) {
            throw failure(e);
        }
    }

    private static UncheckedIOException failure(XMLStreamException e) {
        return new UncheckedIOException(new IOException(e));
    }

    /** Starts the document, with the given comment before the root element. */
    public void writeHeader(String comment) {
        try {
            out.writeStartDocument("UTF-8", "1.0");
            if (comment != null) {
                out.writeComment(comment);
            }
        } catch (XMLStreamException e) {
            throw failure(e);
        }
    }

    public void element(String name, Consumer<XmlElementWriter> body) {
        try {
            out.writeStartElement(name);
            body.accept(this);
            out.writeEndElement();
        } catch (XMLStreamException e) {
            throw failure(e);
        }
    }

    /** Writes one element per item, each filled by the body. */
    public <T> void elements(String name, Stream<T> items, BiConsumer<T, XmlElementWriter> body) {
        items.forEachOrdered(item -> element(name, w -> body.accept(item, w)));
    }

    /** Writes an element holding only the given text. */
    public void textElement(String name, String text) {
        element(name, w -> w.writeText(text));
    }

    /** Opens an element that endElement closes. */
    public XmlElementWriter startElement(String name) {
        try {
            out.writeStartElement(name);
        } catch (XMLStreamException e) {
            throw failure(e);
        }
        return this;
    }

    public void endElement() {
        try {
            out.writeEndElement();
        } catch (XMLStreamException e) {
            throw failure(e);
        }
    }

    /** Adds an attribute to the element just opened; null values are left out. */
    public XmlElementWriter attribute(String name, Object value) {
        if (value == null) {
            return this;
        }
        try {
            out.writeAttribute(name, String.valueOf(value));
        } catch (XMLStreamException e) {
            throw failure(e);
        }
        return this;
    }

    public void writeText(String text) {
        try {
            out.writeCharacters(text);
        } catch (XMLStreamException e) {
            throw failure(e);
        }
    }

    /** Ends the document; the stream itself is left open. */
    @Override
    public void close() {
        try {
            out.writeEndDocument();
            out.flush();
            out.close();
        } catch (XMLStreamException e) {
            throw failure(e);
        }
    }
}
