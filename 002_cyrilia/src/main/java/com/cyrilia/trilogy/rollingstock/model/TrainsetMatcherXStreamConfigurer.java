/*
 * Prepares an XStream instance so that trainset matchers are read and written as a trainsetMatcher
 * element that carries only their expression, and so that colors use a compact converter. The
 * interface and the expression class share the alias, and the expression class is the default
 * implementation of the interface. Because of this, a field typed as TrainsetMatcher comes back as
 * a TrainsetExpressionMatcher.
 */
package com.cyrilia.trilogy.rollingstock.model;

import com.google.common.base.Strings;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.cyrilia.trilogy.CompactColorConverter;
import com.cyrilia.trilogy.XStreamConfigurer;

import java.awt.Color;

import org.openide.util.Lookup;

public class TrainsetMatcherXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        // =====================================================================
        // Color
        // =====================================================================
        xStream.registerConverter(new CompactColorConverter(), XStream.PRIORITY_NORMAL);
        // Passing false marks colors as not referenceable, so each occurrence is written out in
        // full instead of as a reference to an earlier one.
        xStream.addImmutableType(Color.class, false);

        // =====================================================================
        // TrainsetExpressionMatcher
        // =====================================================================
        xStream.addImmutableType(TrainsetExpressionMatcher.class, false);
        xStream.addDefaultImplementation(TrainsetExpressionMatcher.class, TrainsetMatcher.class);
        xStream.alias("trainsetMatcher", TrainsetMatcher.class);
        xStream.alias("trainsetMatcher", TrainsetExpressionMatcher.class);
        xStream.registerConverter(new TrainsetExpressionMatcherConverter());
    }

    private static class TrainsetExpressionMatcherConverter implements Converter {

        @Override
        public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
            TrainsetExpressionMatcher expressionMatcher = (TrainsetExpressionMatcher) source;
            String expression = expressionMatcher.getExpression();
            writer.addAttribute("expression", expression);
        }

        @Override
        public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
            // Takes either the expression attribute or, when that is null or empty, the element's
            // text body, so both forms can be read. If both are empty, it throws.
            String expression = reader.getAttribute("expression");
            if (Strings.isNullOrEmpty(expression)) {
                expression = reader.getValue();
            }

            if (Strings.isNullOrEmpty(expression)) {
                throw new RuntimeException("Missing expression");
            }

            // The constructor parses the expression, so the returned matcher already holds its
            // predicate.
            return new TrainsetExpressionMatcher(expression);
        }

        @Override
        public boolean canConvert(Class type) {
            // Matches the exact class only, so subclasses of TrainsetExpressionMatcher are not
            // handled by this converter.
            return TrainsetExpressionMatcher.class.equals(type);
        }

    }

}
