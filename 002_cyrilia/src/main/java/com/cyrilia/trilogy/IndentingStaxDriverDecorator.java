/*
 * Decorates each StAX stream writer with an IndentingXMLStreamWriter.
 */
package com.cyrilia.trilogy;

import javax.xml.stream.XMLStreamWriter;

class IndentingStaxDriverDecorator extends StaxDriverDecorator {

    @Override
    protected XMLStreamWriter decorate(XMLStreamWriter writer) {
        return new IndentingXMLStreamWriter(writer);
    }

}
