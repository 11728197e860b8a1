package com.cyrilia.trilogy;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.ConverterLookup;
import com.thoughtworks.xstream.core.ReferenceByIdMarshaller;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

/**
 * Marshals references by id. A {@link ModelEntity} writes its own id as its "id" attribute, and
 * that id is its reference id, so no further id attribute is written for it.
 */
public class ModelEntityMarshaller extends ReferenceByIdMarshaller {

    private Object currentItem;

    public ModelEntityMarshaller(HierarchicalStreamWriter writer, ConverterLookup converterLookup, Mapper mapper, IDGenerator idGenerator) {
        super(writer, converterLookup, mapper, idGenerator);
    }

    @Override
    public void convert(Object item, Converter converter) {
        // Kept so that fireValidReference, which only gets the key, can tell which item the key
        // was generated for.
        currentItem = item;
        super.convert(item, converter);
    }

    @Override
    protected void fireValidReference(Object referenceKey) {
        // A ModelEntity's own id attribute already serves as its reference id, so skipping the
        // call writes no second id attribute.
        if (!(currentItem instanceof ModelEntity)) {
            super.fireValidReference(referenceKey);
        }
    }
}
