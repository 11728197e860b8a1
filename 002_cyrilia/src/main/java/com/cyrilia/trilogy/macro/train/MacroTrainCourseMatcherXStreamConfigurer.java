/*
 * Registers with XStream how train-course matchers are written to and read from XML: the element
 * name for each matcher class, which fields become attributes, which lists appear as bare child
 * elements, and which types are immutable. Expression matchers get a dedicated converter that
 * stores only their expression. When one is read back, its predicate is rebuilt through the
 * matcher's constructor.
 */
package com.cyrilia.trilogy.macro.train;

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

public class MacroTrainCourseMatcherXStreamConfigurer implements XStreamConfigurer {
    @Override
    public void configure(XStream xStream, Lookup lookup) {
        // Colours use the compact converter and, like the matchers below, are registered as
        // immutable with false, meaning not referenceable: repeated instances are written in full
        // rather than as references to an earlier element.
        xStream.registerConverter(new CompactColorConverter(), XStream.PRIORITY_NORMAL);
        xStream.addImmutableType(Color.class, false);

        xStream.addImmutableType(MacroTrainCourseExpressionMatcher.class, false);
        // A field declared as MacroTrainCourseMatcher that holds an expression matcher needs no
        // class attribute, and a matcher element without one reads back as an expression matcher.
        xStream.addDefaultImplementation(MacroTrainCourseExpressionMatcher.class, MacroTrainCourseMatcher.class);
        // Each name is registered first for the interface and then for the concrete class; XStream
        // keeps the later mapping, so either name reads back as an expression matcher.
        xStream.alias("trainCourseMatcher", MacroTrainCourseMatcher.class);
        xStream.alias("trainCourseMatcher", MacroTrainCourseExpressionMatcher.class);
        xStream.alias("trainMatcher", MacroTrainCourseMatcher.class);
        xStream.alias("trainMatcher", MacroTrainCourseExpressionMatcher.class);
        // Registered at normal priority; canConvert accepts only the exact expression matcher
        // class.
        xStream.registerConverter(new MacroTrainCourseExpressionMatcherConverter());
        
        xStream.addImmutableType(MacroTrainCourseMatchers.CategoryMatcher.class, false);
        xStream.addImmutableType(MacroTrainCourseMatchers.OperatorMatcher.class, false);
        xStream.addImmutableType(MacroTrainCourseMatchers.AndMatcher.class, false);
        xStream.addImmutableType(MacroTrainCourseMatchers.OrMatcher.class, false);
        xStream.addImmutableType(MacroTrainCourseMatchers.NorMatcher.class, false);
        xStream.addImmutableType(MacroTrainCourseMatchers.NotMatcher.class, false);
        xStream.addImmutableType(MacroTrainCourseMatchers.TrainNumberMatcher.class, false);
        xStream.addImmutableType(MacroTrainCourseMatchers.ServiceClassMatcher.class, false);
        xStream.addImmutableType(MacroTrainCourseMatchers.StationStopMatcher.class, false);
        xStream.addImmutableType(MacroTrainCourseMatchers.TrainBundleMatcher.class, false);
        xStream.addImmutableType(MacroTrainCourseMatchers.PathSectionMatcher.class, false);
        
        // Element names for each matcher kind; a call element, for example, becomes a
        // StationStopMatcher.
        xStream.alias("category", MacroTrainCourseMatchers.CategoryMatcher.class);
        xStream.alias("toc", MacroTrainCourseMatchers.OperatorMatcher.class);
        xStream.alias("and", MacroTrainCourseMatchers.AndMatcher.class);
        xStream.alias("or", MacroTrainCourseMatchers.OrMatcher.class);
        xStream.alias("nor", MacroTrainCourseMatchers.NorMatcher.class);
        xStream.alias("not", MacroTrainCourseMatchers.NotMatcher.class);
        xStream.alias("trainNumber", MacroTrainCourseMatchers.TrainNumberMatcher.class);
        xStream.alias("serviceClass", MacroTrainCourseMatchers.ServiceClassMatcher.class);
        xStream.alias("call", MacroTrainCourseMatchers.StationStopMatcher.class);
        xStream.alias("pass", MacroTrainCourseMatchers.StationPassMatcher.class);
        xStream.alias("bundle", MacroTrainCourseMatchers.TrainBundleMatcher.class);
        xStream.alias("passenger", MacroTrainCourseMatchers.PassengerMatcher.class);
        xStream.alias("freight", MacroTrainCourseMatchers.FreightMatcher.class);
        xStream.alias("empty", MacroTrainCourseMatchers.EmptyMatcher.class);
        xStream.alias("revenue", MacroTrainCourseMatchers.RevenueMatcher.class);
        xStream.alias("passengerRevenue", MacroTrainCourseMatchers.PassengerRevenueMatcher.class);
        xStream.alias("section", MacroTrainCourseMatchers.PathSectionMatcher.class);
        xStream.alias("origin", MacroTrainCourseMatchers.OriginStationMatcher.class);
        xStream.alias("destination", MacroTrainCourseMatchers.DestinationStationMatcher.class);
        
        // The matchers list of each logical matcher is written without a wrapping matchers
        // element, so the children sit directly inside the and, or, nor or not element.
        xStream.addImplicitCollection(MacroTrainCourseMatchers.OrMatcher.class, "matchers");
        xStream.addImplicitCollection(MacroTrainCourseMatchers.AndMatcher.class, "matchers");
        xStream.addImplicitCollection(MacroTrainCourseMatchers.NorMatcher.class, "matchers");
        xStream.addImplicitCollection(MacroTrainCourseMatchers.NotMatcher.class, "matchers");
        
        // Single-valued matchers keep their value in an attribute; trainNumber and serviceClass
        // are then renamed so that both appear as value.
        xStream.useAttributeFor(MacroTrainCourseMatchers.CategoryMatcher.class, "categoryName");
        xStream.useAttributeFor(MacroTrainCourseMatchers.OperatorMatcher.class, "operatorName");
        xStream.useAttributeFor(MacroTrainCourseMatchers.TrainNumberMatcher.class, "trainNumber");
        xStream.useAttributeFor(MacroTrainCourseMatchers.ServiceClassMatcher.class, "serviceClass");
        xStream.aliasAttribute(MacroTrainCourseMatchers.TrainNumberMatcher.class, "trainNumber", "value");
        xStream.aliasAttribute(MacroTrainCourseMatchers.ServiceClassMatcher.class, "serviceClass", "value");
        xStream.useAttributeFor(MacroTrainCourseMatchers.TrainBundleMatcher.class, "folder");
        xStream.useAttributeFor(MacroTrainCourseMatchers.TrainBundleMatcher.class, "name");
        // aliasAttribute renames stationCode to station and also stores it as an attribute, for
        // call, pass, origin and destination elements alike.
        xStream.aliasAttribute(MacroTrainCourseMatchers.StationStopMatcher.class, "stationCode", "station");
        xStream.aliasAttribute(MacroTrainCourseMatchers.StationPassMatcher.class, "stationCode", "station");
        xStream.aliasAttribute(MacroTrainCourseMatchers.OriginStationMatcher.class, "stationCode", "station");
        xStream.aliasAttribute(MacroTrainCourseMatchers.DestinationStationMatcher.class, "stationCode", "station");
        
        // A section element carries from and to attributes, and its child elements are read as
        // MacroTrainPathSectionMatcher entries without a wrapper.
        xStream.aliasAttribute(MacroTrainCourseMatchers.PathSectionMatcher.class, "fromStation", "from");
        xStream.aliasAttribute(MacroTrainCourseMatchers.PathSectionMatcher.class, "toStation", "to");
        xStream.addImplicitCollection(MacroTrainCourseMatchers.PathSectionMatcher.class, "matchers", MacroTrainPathSectionMatcher.class);

        // Matchers that can appear inside a section element; the station code and the line become
        // attributes.
        xStream.alias("callingAtInSection", MacroTrainPathSectionMatchers.StationStopInSectionMatcher.class);
        xStream.useAttributeFor(MacroTrainPathSectionMatchers.StationStopInSectionMatcher.class, "stationCode");
        xStream.alias("direct", MacroTrainPathSectionMatchers.DirectTrainMatcher.class);
        xStream.alias("exclusiveLine", MacroTrainPathSectionMatchers.ExclusiveLineMatcher.class);
        xStream.useAttributeFor(MacroTrainPathSectionMatchers.ExclusiveLineMatcher.class, "line");
        xStream.alias("line", MacroTrainPathSectionMatchers.LineMatcher.class);
        xStream.useAttributeFor(MacroTrainPathSectionMatchers.LineMatcher.class, "line");
    }
    
    /**
     * Writes an expression matcher as one element whose only content is an expression attribute
     * holding the matcher's text.
     */
    private static class MacroTrainCourseExpressionMatcherConverter implements Converter {
        @Override
        public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
            final MacroTrainCourseExpressionMatcher expressionMatcher = (MacroTrainCourseExpressionMatcher) source;
            String expression = expressionMatcher.getExpression();
            writer.addAttribute("expression", expression);
        }

        @Override
        public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
            // The attribute takes precedence and the element text is the fallback, so both the
            // attribute form and the text-body form can be read.
            String expression = reader.getAttribute("expression");
            if (Strings.isNullOrEmpty(expression)) {
                expression = reader.getValue();
            }
            // With neither form present, reading fails here instead of creating a matcher, whose
            // constructor rejects an empty expression anyway.
            if (Strings.isNullOrEmpty(expression)) {
                throw new RuntimeException("Missing expression");
            }
            // Goes through the parsing constructor, so the predicate is ready before the first
            // test.
            return new MacroTrainCourseExpressionMatcher(expression);
        }

        @Override
        public boolean canConvert(Class type) {
            return MacroTrainCourseExpressionMatcher.class.equals(type);
        }
    }
}
