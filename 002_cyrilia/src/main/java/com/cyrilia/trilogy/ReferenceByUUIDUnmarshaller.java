package com.cyrilia.trilogy;

import com.thoughtworks.xstream.converters.ConverterLookup;
import com.thoughtworks.xstream.core.ReferenceByIdUnmarshaller;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.mapper.Mapper;

/**
 * Resolves references by id, taking an element's "uuid" attribute as its id when it has one.
 */
public class ReferenceByUUIDUnmarshaller extends ReferenceByIdUnmarshaller {

    public ReferenceByUUIDUnmarshaller(Object root, HierarchicalStreamReader reader, ConverterLookup converterLookup, Mapper mapper) {
        super(root, reader, converterLookup, mapper);
    }

    @Override
    protected Object getCurrentReferenceKey() {
        String uuid = reader.getAttribute("uuid");
        // Elements without a uuid attribute fall back to the superclass key, so elements written
        // with a plain id attribute still resolve.
        return uuid != null ? uuid : super.getCurrentReferenceKey();
    }
}
