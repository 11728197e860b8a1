/*
 * Registers XStream aliases for the oval, line and rectangle shapes and writes their scalar style
 * properties as XML attributes instead of child elements. The dash pattern is a list of integers,
 * so it gets its own single-value converter that turns it into a comma-separated string and back;
 * that converter is registered only for MicroShape's dashPattern field.
 */
package com.cyrilia.trilogy.micro.model.items;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.SingleValueConverter;
import com.cyrilia.trilogy.XStreamConfigurer;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.openide.util.Lookup;

public class MicroShapeXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup environment) {
        xStream.alias("oval", MicroOval.class);
        xStream.alias("line", MicroLine.class);
        xStream.alias("rectangle", MicroRectangle.class);
        // Fields declared on MicroShape are set up once here for the shape classes that carry
        // them; fill, fillColor and radius are set per subclass because each subclass declares its
        // own.
        xStream.useAttributeFor(MicroShape.class, "strokeWidth");
        xStream.useAttributeFor(MicroShape.class, "color");
        xStream.useAttributeFor(MicroShape.class, "fillTransparency");
        xStream.useAttributeFor(MicroShape.class, "fixedProportions");
        xStream.useAttributeFor(MicroShape.class, "dashPattern");
        xStream.useAttributeFor(MicroOval.class, "fill");
        xStream.useAttributeFor(MicroOval.class, "fillColor");
        xStream.useAttributeFor(MicroRectangle.class, "fill");
        xStream.useAttributeFor(MicroRectangle.class, "fillColor");
        xStream.useAttributeFor(MicroRectangle.class, "radius");
        // An attribute can only hold a single string, so the list is flattened; for example [4, 2]
        // is written as "4,2".
        xStream.registerLocalConverter(MicroShape.class, "dashPattern", new SingleValueConverter() {
            @Override
            public String toString(Object obj) {
                @SuppressWarnings("unchecked")
                final List<Integer> dashPattern = (List<Integer>) obj;
                return dashPattern.stream()
                        .map(Objects::toString)
                        .collect(Collectors.joining(","));
            }

            @Override
            public Object fromString(String str) {
                // Empty pieces are dropped, so "4,,2" reads back as [4, 2] and an empty attribute
                // gives an empty list; a piece that is not a number makes Integer.valueOf throw
                // NumberFormatException.
                return Stream.of(str.split(","))
                        .filter(i -> !i.isEmpty())
                        .map(Integer::valueOf)
                        .collect(Collectors.toList());
            }

            @Override
            public boolean canConvert(Class type) {
                // Accepts any List type, because the converter is bound to the one dashPattern
                // field and never sees other fields.
                return List.class.isAssignableFrom(type);
            }
        });
    }
}
