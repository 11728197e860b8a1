/*
 * Lets a SingleValueConverter serve where XStream needs a full Converter. It keeps the one text
 * value in a "value" attribute of the element rather than in the element body.
 */
package com.cyrilia.trilogy;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.SingleValueConverter;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class SingleValueConverterToConverterAdapter implements Converter {

    private final SingleValueConverter singleValueConverter;
    
    public SingleValueConverterToConverterAdapter(SingleValueConverter singleValueConverter) {
        this.singleValueConverter = singleValueConverter;
    }
    
    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        writer.addAttribute("value", singleValueConverter.toString(source)); //NOI18N
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        // A missing value attribute yields null, which is handed to fromString unchanged.
        return singleValueConverter.fromString(reader.getAttribute("value")); //NOI18N
    }

    @Override
    public boolean canConvert(Class type) {
        // The wrapped converter alone decides which types are supported.
        return singleValueConverter.canConvert(type);
    }
    
}
