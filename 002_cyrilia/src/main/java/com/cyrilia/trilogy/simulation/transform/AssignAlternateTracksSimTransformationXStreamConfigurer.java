/*
 * Registers the XStream mapping that reads and writes the alternate-tracks transformation as an
 * "assignAlternateTracks" element. The station code and the six string collections are mapped to
 * attributes under shorter names, and each collection goes through one shared single-value
 * converter so it fits in one attribute value. Train and path-entry matchers are child elements
 * placed directly into their lists. After unmarshalling, the transformation's readResolve checks
 * the planned and alternate track attributes.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.SingleValueConverter;
import com.cyrilia.trilogy.StringCollectionCommaSeparatedConverter;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.train.MacroTrainCourseMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;

import org.openide.util.Lookup;

public class AssignAlternateTracksSimTransformationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("assignAlternateTracks", AssignAlternateTracksSimTransformation.class);
        // The field keeps its own name in code, but in XML it is the "station" attribute.
        xStream.aliasAttribute(AssignAlternateTracksSimTransformation.class, "stationCode", "station");

        // Matcher elements sit directly under the transformation element with no wrapper, and each
        // is routed to its list by its type.
        xStream.addImplicitCollection(AssignAlternateTracksSimTransformation.class, "trainMatchers", MacroTrainCourseMatcher.class);
        xStream.addImplicitCollection(AssignAlternateTracksSimTransformation.class, "pathEntryMatchers", MacroTrainPathEntryMatcher.class);

        // These attribute names are the ones readResolve's error messages refer to for the track
        // attributes.
        xStream.aliasAttribute(AssignAlternateTracksSimTransformation.class, "inboundLineTrackCodes", "inboundLineTracks");
        xStream.aliasAttribute(AssignAlternateTracksSimTransformation.class, "outboundLineTrackCodes", "outboundLineTracks");
        xStream.aliasAttribute(AssignAlternateTracksSimTransformation.class, "inboundLineCodes", "inboundLines");
        xStream.aliasAttribute(AssignAlternateTracksSimTransformation.class, "outboundLineCodes", "outboundLines");

        xStream.aliasAttribute(AssignAlternateTracksSimTransformation.class, "plannedStationTracksNames", "plannedStationTracks");
        xStream.aliasAttribute(AssignAlternateTracksSimTransformation.class, "alternateStationTracksNames", "alternateStationTracks");

        // The converter is registered locally per field, so it does not affect Collection fields
        // of other classes.
        final SingleValueConverter joinerSplitterConverter = new StringCollectionCommaSeparatedConverter();
        xStream.registerLocalConverter(AssignAlternateTracksSimTransformation.class, "inboundLineCodes", joinerSplitterConverter);
        xStream.registerLocalConverter(AssignAlternateTracksSimTransformation.class, "outboundLineCodes", joinerSplitterConverter);
        xStream.registerLocalConverter(AssignAlternateTracksSimTransformation.class, "inboundLineTrackCodes", joinerSplitterConverter);
        xStream.registerLocalConverter(AssignAlternateTracksSimTransformation.class, "outboundLineTrackCodes", joinerSplitterConverter);
        xStream.registerLocalConverter(AssignAlternateTracksSimTransformation.class, "plannedStationTracksNames", joinerSplitterConverter);
        xStream.registerLocalConverter(AssignAlternateTracksSimTransformation.class, "alternateStationTracksNames", joinerSplitterConverter);
    }
}
