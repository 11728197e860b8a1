/*
 * Writes a Double speed as a "value" attribute and reads it back through
 * MeasureUnitConversion.fromString, with "m/s" as the unit argument.
 */
package com.cyrilia.trilogy;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;

public class SpeedMeasureUnitConverter implements Converter {

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        // The cast requires source to be a boxed Double.
        writer.addAttribute("value", Double.toString((Double) source)); //NOI18N
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        // Sources are tried in order: the value attribute, then a speed attribute, then the
        // element text. So value wins when both attributes are present.
        String value = reader.getAttribute("value"); //NOI18N
        if (value == null) {
            value = reader.getAttribute("speed"); //NOI18N
        }
        if (value == null) {
            value = reader.getValue();
        }
        return MeasureUnitConversion.fromString(value, "m/s"); //NOI18N
    }

    @Override
    public boolean canConvert(Class type) {
        return (double.class.equals(type) || Double.class.equals(type));
    }
    
}
