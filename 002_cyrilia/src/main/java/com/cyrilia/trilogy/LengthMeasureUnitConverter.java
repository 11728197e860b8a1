/*
 * Reads and writes a length as a double, converting read text with MeasureUnitConversion towards
 * the unit "m" and accepting several spellings of the XML form.
 */
package com.cyrilia.trilogy;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;

public class LengthMeasureUnitConverter implements Converter {

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        // The value is written only as a value attribute, the first spelling unmarshal tries, so
        // written output reads back.
        writer.addAttribute("value", Double.toString(((Double) source).doubleValue()));
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        // Try each of the accepted attribute names, then fall back to the element text
        String value = reader.getAttribute("value");
        if (value == null) {
            value = reader.getAttribute("distance");
        }
        if (value == null) {
            value = reader.getAttribute("length");
        }
        if (value == null) {
            value = reader.getValue();
        }
        // For example, an element with length="120" and no value attribute is read from length;
        // with no attribute at all, the element text is used.
        return MeasureUnitConversion.fromString(value, "m");
    }

    @Override
    public boolean canConvert(Class type) {
        return double.class.equals(type) || Double.class.equals(type);
    }
}
