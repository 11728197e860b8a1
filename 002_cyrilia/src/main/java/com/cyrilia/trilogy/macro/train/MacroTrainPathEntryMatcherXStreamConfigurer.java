/*
 * Registers how XStream reads and writes train path entry matchers as XML. The expression matcher
 * goes through its own converter as a single expression string, and XStream instantiates it when
 * the XML only names the matcher interface. The combinator and station matchers get short element
 * aliases, their child matchers listed straight under the element and their code and type fields
 * written as attributes. Registering types as immutable without reference tracking makes XStream
 * write each occurrence in full instead of as a back-reference.
 */
package com.cyrilia.trilogy.macro.train;

import com.google.common.base.Strings;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class MacroTrainPathEntryMatcherXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {

        xStream.addImmutableType(MacroTrainPathEntryExpressionMatcher.class, false);
        // With this default, XML that declares only the interface type is read back as an
        // expression matcher.
        xStream.addDefaultImplementation(MacroTrainPathEntryExpressionMatcher.class, MacroTrainPathEntryMatcher.class);

        // The interface and the expression class share one element name, so that element is read
        // as an expression matcher through the default implementation and the converter registered
        // below.
        xStream.alias("trainPathEntryMatcher", MacroTrainPathEntryMatcher.class);
        xStream.alias("trainPathEntryMatcher", MacroTrainPathEntryExpressionMatcher.class);

        xStream.registerConverter(new MacroTrainPathEntryExpressionMatcherConverter());

        xStream.addImmutableType(MacroTrainPathEntryMatcher.class, false);
        xStream.addImmutableType(MacroTrainPathEntryMatchers.AndMatcher.class, false);
        xStream.addImmutableType(MacroTrainPathEntryMatchers.OrMatcher.class, false);
        xStream.addImmutableType(MacroTrainPathEntryMatchers.NotMatcher.class, false);
        xStream.addImmutableType(MacroTrainPathEntryMatchers.StationCodeMatcher.class, false);
        xStream.addImmutableType(MacroTrainPathEntryMatchers.StationTypeMatcher.class, false);
        xStream.addImmutableType(MacroTrainPathEntryMatchers.EntryTypeMatcher.class, false);
        xStream.addImmutableType(MacroTrainPathEntryMatchers.PreviousEntryMatcher.class, false);
        xStream.addImmutableType(MacroTrainPathEntryMatchers.NextEntryMatcher.class, false);

        xStream.alias("andEntry", MacroTrainPathEntryMatchers.AndMatcher.class);
        xStream.alias("orEntry", MacroTrainPathEntryMatchers.OrMatcher.class);
        xStream.alias("notEntry", MacroTrainPathEntryMatchers.NotMatcher.class);
        xStream.alias("station", MacroTrainPathEntryMatchers.StationCodeMatcher.class);
        xStream.alias("track", MacroTrainPathEntryMatchers.StationTrackCodeMatcher.class);
        xStream.alias("stationType", MacroTrainPathEntryMatchers.StationTypeMatcher.class);
        xStream.alias("entryType", MacroTrainPathEntryMatchers.EntryTypeMatcher.class);
        xStream.alias("firstStopAfter", MacroTrainPathEntryMatchers.FirstStopAfterStationMatcher.class);
        xStream.alias("previousEntry", MacroTrainPathEntryMatchers.PreviousEntryMatcher.class);
        xStream.alias("nextEntry", MacroTrainPathEntryMatchers.NextEntryMatcher.class);

        // Implicit collections drop the wrapper element of the matchers field, so each child
        // matcher appears directly inside its and, or or nor element.
        xStream.addImplicitCollection(MacroTrainPathEntryMatchers.OrMatcher.class, "matchers");
        xStream.addImplicitCollection(MacroTrainPathEntryMatchers.AndMatcher.class, "matchers");
        xStream.addImplicitCollection(MacroTrainPathEntryMatchers.NorMatcher.class, "matchers");

        xStream.useAttributeFor(MacroTrainPathEntryMatchers.EntryTypeMatcher.class, "entryType");
        xStream.useAttributeFor(MacroTrainPathEntryMatchers.StationTypeMatcher.class, "stationType");

        // The station code is written as an attribute, with both code and station registered as
        // alias names for it.
        xStream.useAttributeFor(MacroTrainPathEntryMatchers.StationCodeMatcher.class, "stationCode");
        xStream.aliasAttribute(MacroTrainPathEntryMatchers.StationCodeMatcher.class, "stationCode", "code");
        xStream.aliasAttribute(MacroTrainPathEntryMatchers.StationCodeMatcher.class, "stationCode", "station");

        xStream.useAttributeFor(MacroTrainPathEntryMatchers.StationTrackCodeMatcher.class, "stationCode");
        xStream.useAttributeFor(MacroTrainPathEntryMatchers.StationTrackCodeMatcher.class, "stationTrackCode");
        xStream.aliasAttribute(MacroTrainPathEntryMatchers.StationTrackCodeMatcher.class, "stationCode", "station");
        xStream.aliasAttribute(MacroTrainPathEntryMatchers.StationTrackCodeMatcher.class, "stationTrackCode", "track");

        xStream.useAttributeFor(MacroTrainPathEntryMatchers.FirstStopAfterStationMatcher.class, "stationCode");
        xStream.aliasAttribute(MacroTrainPathEntryMatchers.FirstStopAfterStationMatcher.class, "stationCode", "code");
    }

    private static class MacroTrainPathEntryExpressionMatcherConverter implements Converter {

        @Override
        public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
            MacroTrainPathEntryExpressionMatcher expressionMatcher = (MacroTrainPathEntryExpressionMatcher) source;

            String expression = expressionMatcher.getExpression();
            writer.addAttribute("expression", expression);
        }

        @Override
        public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
            String expression = reader.getAttribute("expression");

            if (Strings.isNullOrEmpty(expression)) {
                expression = reader.getValue();
            }

            if (Strings.isNullOrEmpty(expression)) {
                throw new RuntimeException("Missing expression");
            }

            // Uses the parsing constructor, so the predicate is built as soon as the XML is read.
            return new MacroTrainPathEntryExpressionMatcher(expression);
        }

        @Override
        public boolean canConvert(Class type) {
            return MacroTrainPathEntryExpressionMatcher.class.equals(type);
        }

    }
}
