/*
 * Gives XStream a tree marshalling strategy whose reference ids come from a local id generator.
 * ModelEntity instances use their own numeric id as that reference id, and every other object gets
 * a counter-based id. Marshalling builds a ModelEntityMarshaller fed by this generator.
 * Unmarshalling uses the stock ReferenceByIdUnmarshaller to resolve those ids back to objects.
 */
package com.cyrilia.trilogy;

import com.thoughtworks.xstream.converters.ConverterLookup;
import com.thoughtworks.xstream.core.AbstractTreeMarshallingStrategy;
import com.thoughtworks.xstream.core.ReferenceByIdMarshaller;
import com.thoughtworks.xstream.core.ReferenceByIdUnmarshaller;
import com.thoughtworks.xstream.core.TreeMarshaller;
import com.thoughtworks.xstream.core.TreeUnmarshaller;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

/**
 * This marshalling strategy is required when you're going to serialize a model including {@link ModelEntityReference}s,
 * that are {@link ModelEntity}s that are referenced weakly by another {@link ModelEntity}.
 */
public class ModelEntityMarshallingStrategy extends AbstractTreeMarshallingStrategy {

    @Override
    protected TreeUnmarshaller createUnmarshallingContext(Object root, HierarchicalStreamReader reader, ConverterLookup converterLookup, Mapper mapper) {
        return new ReferenceByIdUnmarshaller(root, reader, converterLookup, mapper);
    }

    @Override
    protected TreeMarshaller createMarshallingContext(HierarchicalStreamWriter writer, ConverterLookup converterLookup, Mapper mapper) {
        return new ModelEntityMarshaller(writer, converterLookup, mapper, new ReferenceByIdMarshaller.IDGenerator() {
            // A new generator, and so a new counter, is made for each marshalling context, so ids
            // restart at X0 for each one.
            int index = 0;

            @Override
            public String next(Object item) {
                if (item instanceof ModelEntity) {
                    return Long.toString(((ModelEntity) item).getId());
                }
                // The X prefix keeps these ids apart from entity ids, which Long.toString never
                // writes with an X. For example, an entity with id 7 gets "7" while the first
                // other object gets "X0".
                return "X" + index++;
            }
        });
    }
}
