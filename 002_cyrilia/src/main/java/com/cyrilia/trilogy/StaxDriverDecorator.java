/*
 * Hook points that return each StAX reader or writer unchanged; a subclass can override any of the
 * four to wrap or replace one.
 */
package com.cyrilia.trilogy;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public class StaxDriverDecorator {
    protected XMLStreamWriter decorate(XMLStreamWriter writer) {
        return writer;
    }

    protected XMLEventWriter decorate(XMLEventWriter writer) {
        return writer;
    }

    protected XMLStreamReader decorate(XMLStreamReader writer) {
        return writer;
    }

    protected XMLEventReader decorate(XMLEventReader writer) {
        return writer;
    }
}
