/*
 * Forwards each XMLStreamWriter call, with the same arguments, to the writer given at
 * construction, and returns that writer's result unchanged. Subclasses override only the calls
 * they need to observe. They reach the wrapped writer through the protected field, so the extra
 * output they add, such as a comment or whitespace, does not pass back through their own
 * overrides.
 */
package com.cyrilia.trilogy;

import javax.xml.namespace.NamespaceContext;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Passes every call on to the wrapped writer; subclasses override the calls they change.
 */
public class DelegatingXMLStreamWriter implements XMLStreamWriter {

    /**
     * Set once and used by every method. A null writer makes every call throw a
     * NullPointerException.
     */
    protected final XMLStreamWriter writer;

    public DelegatingXMLStreamWriter(XMLStreamWriter writer) {
        this.writer = writer;
    }

    /**
     * The three start-element forms map one to one onto the wrapped overloads. A subclass hooking
     * element starts must override all three, as both subclasses here do, or one form would skip
     * its added behaviour.
     */
    @Override
    public void writeStartElement(String localName) throws XMLStreamException {
        writer.writeStartElement(localName);
    }

    @Override
    public void writeStartElement(String namespaceURI, String localName) throws XMLStreamException {
        writer.writeStartElement(namespaceURI, localName);
    }

    @Override
    public void writeStartElement(String prefix, String localName, String namespaceURI) throws XMLStreamException {
        writer.writeStartElement(prefix, localName, namespaceURI);
    }

    /**
     * No writeEndElement follows an empty element, so a subclass that tracks nesting must not open
     * a level for it.
     */
    @Override
    public void writeEmptyElement(String namespaceURI, String localName) throws XMLStreamException {
        writer.writeEmptyElement(namespaceURI, localName);
    }

    @Override
    public void writeEmptyElement(String prefix, String localName, String namespaceURI) throws XMLStreamException {
        writer.writeEmptyElement(prefix, localName, namespaceURI);
    }

    @Override
    public void writeEmptyElement(String localName) throws XMLStreamException {
        writer.writeEmptyElement(localName);
    }

    /**
     * This ends whatever element the wrapped writer has open, so a subclass that keeps its own
     * nesting must step back one level here.
     */
    @Override
    public void writeEndElement() throws XMLStreamException {
        writer.writeEndElement();
    }

    @Override
    public void writeEndDocument() throws XMLStreamException {
        writer.writeEndDocument();
    }

    @Override
    public void close() throws XMLStreamException {
        writer.close();
    }

    /**
     * Nothing is buffered in this class, so any buffered output sits in the wrapped writer and is
     * flushed there.
     */
    @Override
    public void flush() throws XMLStreamException {
        writer.flush();
    }

    /**
     * In StAX, attributes and namespace declarations attach to the start tag just written, so a
     * subclass must write no text between a start element and these calls. The subclasses here
     * write their whitespace only before markup or before an end tag.
     */
    @Override
    public void writeAttribute(String localName, String value) throws XMLStreamException {
        writer.writeAttribute(localName, value);
    }

    @Override
    public void writeAttribute(String prefix, String namespaceURI, String localName, String value) throws XMLStreamException {
        writer.writeAttribute(prefix, namespaceURI, localName, value);
    }

    @Override
    public void writeAttribute(String namespaceURI, String localName, String value) throws XMLStreamException {
        writer.writeAttribute(namespaceURI, localName, value);
    }

    @Override
    public void writeNamespace(String prefix, String namespaceURI) throws XMLStreamException {
        writer.writeNamespace(prefix, namespaceURI);
    }

    @Override
    public void writeDefaultNamespace(String namespaceURI) throws XMLStreamException {
        writer.writeDefaultNamespace(namespaceURI);
    }

    /**
     * Subclasses that add comments call the wrapped writer directly instead of this method, so
     * their own writeComment override is not entered again.
     */
    @Override
    public void writeComment(String data) throws XMLStreamException {
        writer.writeComment(data);
    }

    @Override
    public void writeProcessingInstruction(String target) throws XMLStreamException {
        writer.writeProcessingInstruction(target);
    }

    @Override
    public void writeProcessingInstruction(String target, String data) throws XMLStreamException {
        writer.writeProcessingInstruction(target, data);
    }

    @Override
    public void writeCData(String data) throws XMLStreamException {
        writer.writeCData(data);
    }

    @Override
    public void writeDTD(String dtd) throws XMLStreamException {
        writer.writeDTD(dtd);
    }

    @Override
    public void writeEntityRef(String name) throws XMLStreamException {
        writer.writeEntityRef(name);
    }

    /**
     * Both subclasses hook these three calls to learn that the XML declaration has been written.
     */
    @Override
    public void writeStartDocument() throws XMLStreamException {
        writer.writeStartDocument();
    }

    @Override
    public void writeStartDocument(String version) throws XMLStreamException {
        writer.writeStartDocument(version);
    }

    @Override
    public void writeStartDocument(String encoding, String version) throws XMLStreamException {
        writer.writeStartDocument(encoding, version);
    }

    /**
     * Both character overloads pass the same kind of text on, so a subclass that tracks text must
     * override both, as IndentingXMLStreamWriter does.
     */
    @Override
    public void writeCharacters(String text) throws XMLStreamException {
        writer.writeCharacters(text);
    }

    @Override
    public void writeCharacters(char[] text, int start, int len) throws XMLStreamException {
        writer.writeCharacters(text, start, len);
    }

    /**
     * Prefix bindings set through this wrapper reach the wrapped writer, so that writer also
     * answers lookups about them.
     */
    @Override
    public String getPrefix(String uri) throws XMLStreamException {
        return writer.getPrefix(uri);
    }

    @Override
    public void setPrefix(String prefix, String uri) throws XMLStreamException {
        writer.setPrefix(prefix, uri);
    }

    @Override
    public void setDefaultNamespace(String uri) throws XMLStreamException {
        writer.setDefaultNamespace(uri);
    }

    @Override
    public void setNamespaceContext(NamespaceContext context) throws XMLStreamException {
        writer.setNamespaceContext(context);
    }

    @Override
    public NamespaceContext getNamespaceContext() {
        return writer.getNamespaceContext();
    }

    /**
     * The wrapper adds no properties of its own.
     */
    @Override
    public Object getProperty(String name) {
        return writer.getProperty(name);
    }
}
