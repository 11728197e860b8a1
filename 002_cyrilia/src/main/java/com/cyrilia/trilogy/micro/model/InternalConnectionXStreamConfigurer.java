/*
 * Registers a custom converter for InternalConnection and marks the class as non-referenceable.
 * Each connection is therefore written in full wherever it appears. It is written as an
 * internalConnection element with two joint children, first then second, and rebuilt by reading
 * those two children in the same order through the constructor.
 */
package com.cyrilia.trilogy.micro.model;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.micro.model.items.ConnectorJoint;

import org.openide.util.Lookup;

public class InternalConnectionXStreamConfigurer implements XStreamConfigurer {
    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.addImmutableType(InternalConnection.class, false);
        xStream.alias("internalConnection", InternalConnection.class);
        xStream.registerConverter(new Converter() {
            // Both children share the element name joint, so only their order tells the first end
            // from the second.
            @Override
            public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
                InternalConnection internalConnection = (InternalConnection) source;
                writer.startNode("joint");
                context.convertAnother(internalConnection.getFirst());
                writer.endNode();
                writer.startNode("joint");
                context.convertAnother(internalConnection.getSecond());
                writer.endNode();
            }

            @Override
            public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
                // Expects exactly two child elements, in order. Each moveUp returns the reader to
                // the connection element so that the next moveDown reaches the sibling. Each joint
                // is converted by whichever converter handles ConnectorJoint.
                reader.moveDown();
                ConnectorJoint f = (ConnectorJoint) context.convertAnother(context, ConnectorJoint.class);
                reader.moveUp();
                reader.moveDown();
                ConnectorJoint s = (ConnectorJoint) context.convertAnother(context, ConnectorJoint.class);
                reader.moveUp();
                return new InternalConnection(f, s);
            }

            @Override
            public boolean canConvert(Class type) {
                return InternalConnection.class.equals(type);
            }
        });
    }
}
