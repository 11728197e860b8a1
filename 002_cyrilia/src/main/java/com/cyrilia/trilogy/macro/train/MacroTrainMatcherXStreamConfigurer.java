/*
 * Sets up an XStream instance to read and write train matcher trees as compact XML. Each matcher
 * kind gets a short element name and scalar fields become attributes. Composite matchers list
 * their children directly, with no wrapper element. Expression matchers go through a private
 * converter that stores only their expression text. configure must run on the XStream instance
 * before it reads or writes any matcher, because the mappings it registers are what decide the
 * element and attribute names.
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
import com.cyrilia.trilogy.macro.train.MacroTrainMatchers.AndMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainMatchers.CategoryMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainMatchers.DestinationStationMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainMatchers.EmptyMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainMatchers.FreightMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainMatchers.NorMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainMatchers.NotMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainMatchers.OperatorMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainMatchers.OrMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainMatchers.OriginStationMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainMatchers.PassengerMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainMatchers.PassengerRevenueMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainMatchers.PathSectionMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainMatchers.RevenueMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainMatchers.ServiceClassMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainMatchers.StationPassMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainMatchers.StationStopMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainMatchers.TrainBundleMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainMatchers.TrainNumberMatcher;

import java.awt.Color;

import org.openide.util.Lookup;

public class MacroTrainMatcherXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(final XStream xStream, final Lookup lookup) {
        // Normal priority 0 ranks this converter ahead of XStream's very-low-priority reflection
        // fallback, so Color values use the compact form.
        xStream.registerConverter(new CompactColorConverter(), 0);
        // The false flag makes Color non-referenceable, so a colour used twice is written out in
        // full each time instead of as a reference to its first occurrence.
        xStream.addImmutableType(Color.class, false);

        xStream.addImmutableType(MacroTrainMatchers.class, false);
        xStream.addImmutableType(MacroTrainExpressionMatcher.class, false);
        // A field declared as MacroTrainMatcher that holds an expression matcher is written
        // without a class attribute. On reading, an element with no class attribute for such a
        // field is built as a MacroTrainExpressionMatcher.
        xStream.addDefaultImplementation(MacroTrainExpressionMatcher.class, MacroTrainMatcher.class);
        // Both aliases share one name, and the later registration wins when reading, so
        // "trainMatcher" is read as MacroTrainExpressionMatcher. Swapping these two lines would
        // change which class the name resolves to.
        xStream.alias("trainMatcher", MacroTrainMatcher.class);
        xStream.alias("trainMatcher", MacroTrainExpressionMatcher.class);
        // Registered without a priority, so it runs at normal priority and only for the exact
        // class tested in canConvert.
        xStream.registerConverter(new MacroTrainExpressionMatcherConverter());

        // Like Color, these matcher types are non-referenceable, so shared instances are repeated
        // in full rather than linked by reference.
        xStream.addImmutableType(CategoryMatcher.class, false);
        xStream.addImmutableType(OperatorMatcher.class, false);
        xStream.addImmutableType(AndMatcher.class, false);
        xStream.addImmutableType(OrMatcher.class, false);
        xStream.addImmutableType(NorMatcher.class, false);
        xStream.addImmutableType(NotMatcher.class, false);
        xStream.addImmutableType(TrainNumberMatcher.class, false);
        xStream.addImmutableType(ServiceClassMatcher.class, false);
        xStream.addImmutableType(StationStopMatcher.class, false);
        xStream.addImmutableType(TrainBundleMatcher.class, false);
        xStream.addImmutableType(PathSectionMatcher.class, false);

        // These element names are the public XML vocabulary, so renaming one makes previously
        // saved files unreadable.
        xStream.alias("category", CategoryMatcher.class);
        xStream.alias("toc", OperatorMatcher.class);
        xStream.alias("and", AndMatcher.class);
        xStream.alias("or", OrMatcher.class);
        xStream.alias("nor", NorMatcher.class);
        xStream.alias("not", NotMatcher.class);
        xStream.alias("trainNumber", TrainNumberMatcher.class);
        xStream.alias("serviceClass", ServiceClassMatcher.class);
        xStream.alias("call", StationStopMatcher.class);
        xStream.alias("pass", StationPassMatcher.class);
        xStream.alias("bundle", TrainBundleMatcher.class);
        xStream.alias("passenger", PassengerMatcher.class);
        xStream.alias("freight", FreightMatcher.class);
        xStream.alias("empty", EmptyMatcher.class);
        xStream.alias("revenue", RevenueMatcher.class);
        xStream.alias("passengerRevenue", PassengerRevenueMatcher.class);
        xStream.alias("section", PathSectionMatcher.class);
        xStream.alias("origin", OriginStationMatcher.class);
        xStream.alias("destination", DestinationStationMatcher.class);

        // The matchers lists appear as direct child elements with no wrapper, for example an or
        // element containing a category element and a toc element.
        xStream.addImplicitCollection(OrMatcher.class, "matchers");
        xStream.addImplicitCollection(AndMatcher.class, "matchers");
        xStream.addImplicitCollection(NorMatcher.class, "matchers");
        xStream.addImplicitCollection(NotMatcher.class, "matchers");

        // Writes the name as an attribute, for example a category element with a categoryName
        // attribute, instead of as a nested child element.
        xStream.useAttributeFor(CategoryMatcher.class, "categoryName");
        xStream.useAttributeFor(OperatorMatcher.class, "operatorName");
        xStream.useAttributeFor(TrainNumberMatcher.class, "trainNumber");
        xStream.useAttributeFor(ServiceClassMatcher.class, "serviceClass");
        // The field is still named trainNumber in Java, but its attribute is renamed, giving a
        // trainNumber element with a value attribute.
        xStream.aliasAttribute(TrainNumberMatcher.class, "trainNumber", "value");
        xStream.aliasAttribute(ServiceClassMatcher.class, "serviceClass", "value");

        xStream.useAttributeFor(TrainBundleMatcher.class, "folder");
        xStream.useAttributeFor(TrainBundleMatcher.class, "name");

        // Wherever these four classes write stationCode as an attribute, the attribute is named
        // station.
        xStream.aliasAttribute(StationStopMatcher.class, "stationCode", "station");
        xStream.aliasAttribute(StationPassMatcher.class, "stationCode", "station");
        xStream.aliasAttribute(OriginStationMatcher.class, "stationCode", "station");
        xStream.aliasAttribute(DestinationStationMatcher.class, "stationCode", "station");

        xStream.aliasAttribute(PathSectionMatcher.class, "fromStation", "from");
        xStream.aliasAttribute(PathSectionMatcher.class, "toStation", "to");
        // Only items of type MacroTrainPathSectionMatcher are collected into the matchers field,
        // and they sit directly inside the section element.
        xStream.addImplicitCollection(PathSectionMatcher.class, "matchers", MacroTrainPathSectionMatcher.class);

        xStream.alias("callingAtInSection", MacroTrainPathSectionMatchers.StationStopInSectionMatcher.class);
        // The attribute here keeps its field name, stationCode, because no alias is registered for
        // it.
        xStream.useAttributeFor(MacroTrainPathSectionMatchers.StationStopInSectionMatcher.class, "stationCode");

        xStream.alias("direct", MacroTrainPathSectionMatchers.DirectTrainMatcher.class);

        xStream.alias("exclusiveLine", MacroTrainPathSectionMatchers.ExclusiveLineMatcher.class);
        xStream.useAttributeFor(MacroTrainPathSectionMatchers.ExclusiveLineMatcher.class, "line");

        xStream.alias("line", MacroTrainPathSectionMatchers.LineMatcher.class);
        xStream.useAttributeFor(MacroTrainPathSectionMatchers.LineMatcher.class, "line");
    }

    /**
     * Handles expression matchers by storing their expression text alone, so no fields are written
     * by reflection.
     */
    private static class MacroTrainExpressionMatcherConverter implements Converter {
        @Override
        public void marshal(final Object source, final HierarchicalStreamWriter writer, final MarshallingContext context) {
            MacroTrainExpressionMatcher expressionMatcher = (MacroTrainExpressionMatcher) source;
            String expression = expressionMatcher.getExpression();
            // Writes no child elements or text, so the whole matcher fits in one attribute.
            writer.addAttribute("expression", expression);
        }

        @Override
        public Object unmarshal(final HierarchicalStreamReader reader, final UnmarshallingContext context) {

            // The attribute is tried first. If it is absent or empty, the element's text is used,
            // so both the attribute form and the text-content form are accepted.
            String expression = reader.getAttribute("expression");

            if (Strings.isNullOrEmpty(expression)) {
                expression = reader.getValue();
            }

            // If neither source gives a non-empty string, unmarshalling stops with an exception
            // rather than building a matcher with no expression.
            if (Strings.isNullOrEmpty(expression)) {
                throw new RuntimeException("Missing expression");
            } else {
                return new MacroTrainExpressionMatcher(expression);
            }
        }

        @Override
        public boolean canConvert(final Class type) {
            // The test is exact class equality, so subclasses of MacroTrainExpressionMatcher are
            // not handled by this converter.
            return MacroTrainExpressionMatcher.class.equals(type);
        }
    }
}
