/*
 * Registers the XML mapping for AssignAlternateTracksTransformation with XStream. Two element
 * names map to the class. Scalar and collection fields become attributes, and the train and
 * path-entry matchers are written as direct child elements. Each of the six string-collection
 * fields is stored as one attribute string, turned into a collection and back by a single shared
 * StringCollectionCommaSeparatedConverter registered per field.
 */
package com.cyrilia.trilogy.timetable.transform;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.SingleValueConverter;
import com.cyrilia.trilogy.StringCollectionCommaSeparatedConverter;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;

import org.openide.util.Lookup;

public class AssignAlternateTracksTransformationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {

        // The two element names below both map to the same class, so either spelling is read as
        // this transformation.
        xStream.alias("assignAlternateTracks", AssignAlternateTracksTransformation.class);
        xStream.alias("assignAlternativeTracks", AssignAlternateTracksTransformation.class);
        xStream.aliasAttribute(AssignAlternateTracksTransformation.class, "stationCode", "station");
        // Implicit collections put the matchers directly inside the transformation element, with
        // no wrapping list element.
        xStream.addImplicitCollection(AssignAlternateTracksTransformation.class, "trainMatchers", MacroTrainMatcher.class);
        xStream.addImplicitCollection(AssignAlternateTracksTransformation.class, "pathEntryMatchers", MacroTrainPathEntryMatcher.class);
        xStream.aliasAttribute(AssignAlternateTracksTransformation.class, "inboundLineTrackCodes", "inboundLineTracks");
        xStream.aliasAttribute(AssignAlternateTracksTransformation.class, "outboundLineTrackCodes", "outboundLineTracks");
        xStream.aliasAttribute(AssignAlternateTracksTransformation.class, "inboundLineCodes", "inboundLines");
        xStream.aliasAttribute(AssignAlternateTracksTransformation.class, "outboundLineCodes", "outboundLines");
        xStream.aliasAttribute(AssignAlternateTracksTransformation.class, "plannedStationTracksNames", "plannedStationTracks");
        xStream.aliasAttribute(AssignAlternateTracksTransformation.class, "alternateStationTracksNames", "alternateStationTracks");
        // A second attribute name for the same field, so either "alternateStationTracks" or
        // "alternativeStationTracks" fills alternateStationTracksNames.
        xStream.aliasAttribute(AssignAlternateTracksTransformation.class, "alternateStationTracksNames", "alternativeStationTracks");

        // A SingleValueConverter is what lets a collection field be mapped as an attribute. The
        // one instance is reused for every collection field below.
        SingleValueConverter joinerSplitterConverter = new StringCollectionCommaSeparatedConverter();
        xStream.registerLocalConverter(AssignAlternateTracksTransformation.class, "inboundLineCodes", joinerSplitterConverter);
        xStream.registerLocalConverter(AssignAlternateTracksTransformation.class, "outboundLineCodes", joinerSplitterConverter);
        xStream.registerLocalConverter(AssignAlternateTracksTransformation.class, "inboundLineTrackCodes", joinerSplitterConverter);
        xStream.registerLocalConverter(AssignAlternateTracksTransformation.class, "outboundLineTrackCodes", joinerSplitterConverter);
        xStream.registerLocalConverter(AssignAlternateTracksTransformation.class, "plannedStationTracksNames", joinerSplitterConverter);
        xStream.registerLocalConverter(AssignAlternateTracksTransformation.class, "alternateStationTracksNames", joinerSplitterConverter);

    }

}
