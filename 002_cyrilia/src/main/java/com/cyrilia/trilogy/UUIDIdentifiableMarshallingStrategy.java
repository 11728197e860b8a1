/*
 * Plugs id-based references into XStream, so objects exposing getUUID are referenced by that value
 * while other referenced objects get generated ids. The unmarshalling context comes from
 * ReferenceByUUIDUnmarshaller. The marshalling context comes from UUIDIdentifiableMarshaller,
 * which receives the id generator defined here.
 */
package com.cyrilia.trilogy;

import com.thoughtworks.xstream.converters.ConverterLookup;
import com.thoughtworks.xstream.core.AbstractTreeMarshallingStrategy;
import com.thoughtworks.xstream.core.ReferenceByIdMarshaller;
import com.thoughtworks.xstream.core.TreeMarshaller;
import com.thoughtworks.xstream.core.TreeUnmarshaller;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

public class UUIDIdentifiableMarshallingStrategy extends AbstractTreeMarshallingStrategy {

    @Override
    protected TreeUnmarshaller createUnmarshallingContext(Object root, HierarchicalStreamReader reader, ConverterLookup converterLookup, Mapper mapper) {
        return new ReferenceByUUIDUnmarshaller(root, reader, converterLookup, mapper);
    }

    @Override
    protected TreeMarshaller createMarshallingContext(HierarchicalStreamWriter writer, ConverterLookup converterLookup, Mapper mapper) {
        return new UUIDIdentifiableMarshaller(writer, converterLookup, mapper, new ReferenceByIdMarshaller.IDGenerator() {

            // The counter advances only for objects without a UUID, giving "X0", "X1" and so on in
            // the order ids are requested. Each marshalling context gets a fresh generator, so
            // numbering restarts per run.
            int index = 0;

            @Override
            public String next(Object item) {
                if (item instanceof UUIDIdentifiable) {
                    return ((UUIDIdentifiable)item).getUUID();
                }
                return "X" + index++;
            }

        });
    }

}
