/*
 * Prepares an XStream instance to read and write actual-train-course matchers. It registers a
 * compact Color converter, marks Color and the expression matcher as immutable types, and maps the
 * matcher interface to the expression implementation under one alias. The nested converter stores
 * a matcher only as its expression attribute. It rebuilds the matcher from that attribute, or from
 * the element text when the attribute is empty.
 */
package com.cyrilia.trilogy.simulation;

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

public class MacroActualTrainCourseMatcherXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        // Priority 0 is XStream's normal converter priority.
        xStream.registerConverter(new CompactColorConverter(), 0);
        xStream.addImmutableType(Color.class, false);

        // Immutable types are written in full at each occurrence instead of as references to an
        // earlier copy.
        xStream.addImmutableType(MacroActualTrainCourseExpressionMatcher.class, false);
        // Lets a field declared as the interface be read without a class attribute, defaulting to
        // the expression implementation.
        xStream.addDefaultImplementation(MacroActualTrainCourseExpressionMatcher.class, MacroActualTrainCourseMatcher.class);

        xStream.alias("actualTrainCourseMatcher", MacroActualTrainCourseMatcher.class);
        // Both the interface and the implementation are written under the same element name.
        xStream.alias("actualTrainCourseMatcher", MacroActualTrainCourseExpressionMatcher.class);

        xStream.registerConverter(new MacroActualTrainCourseExpressionMatcherConverter());
    }

    private static class MacroActualTrainCourseExpressionMatcherConverter implements Converter {

        @Override
        public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
            MacroActualTrainCourseExpressionMatcher expressionMatcher = (MacroActualTrainCourseExpressionMatcher) source;
            String expression = expressionMatcher.getExpression();
            writer.addAttribute("expression", expression);
        }

        @Override
        public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
            // The attribute form is preferred, and element text is read only when the attribute is
            // absent or empty, so both layouts load.
            String expression = reader.getAttribute("expression");

            if (Strings.isNullOrEmpty(expression)) {
                expression = reader.getValue();
            }

            // An expression missing from both places fails the whole unmarshal instead of building
            // a matcher with no expression.
            if (Strings.isNullOrEmpty(expression)) {
                throw new RuntimeException("Missing expression");
            }

            return new MacroActualTrainCourseExpressionMatcher(expression);
        }

        @Override
        public boolean canConvert(Class type) {
            // Only the exact expression matcher class is handled, not its subclasses.
            return MacroActualTrainCourseExpressionMatcher.class.equals(type);
        }

    }
}
